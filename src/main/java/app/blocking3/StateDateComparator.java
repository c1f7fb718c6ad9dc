package app.blocking3;

import java.util.Comparator;

import app.blocking.TryAttemptContinuation;
import p0.B_2;

/**
 * Orders TryAttemptContinuation values by sortKey. Both kind branches are identical, so kind does
 * not change the order. Other argument types throw ClassCastException.
 */
public final class StateDateComparator implements Comparator {
    public final int kind;

    public StateDateComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object other) {
        switch (kind) {
            case 0 -> {
                    return B_2.n(((TryAttemptContinuation) obj).sortKey, ((TryAttemptContinuation) other).sortKey);
            }
            default -> {
                    return B_2.n(((TryAttemptContinuation) obj).sortKey, ((TryAttemptContinuation) other).sortKey);
            }
        }
    }
}
