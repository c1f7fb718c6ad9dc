package app.blocking3;

import java.util.Comparator;

import app.blocking.RuleEntry;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders RuleEntry values by key. Both kind branches are identical, so kind does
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
                    return ComparisonsKt.compareValues(((RuleEntry) obj).key, ((RuleEntry) other).key);
            }
            default -> {
                    return ComparisonsKt.compareValues(((RuleEntry) obj).key, ((RuleEntry) other).key);
            }
        }
    }
}
