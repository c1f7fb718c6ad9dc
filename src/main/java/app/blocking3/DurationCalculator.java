/*
 * Adapts two Duration operations to BiFunction and picks one by kind: kind 0 uses DurationPlus.
 */
package app.blocking3;

import java.time.Duration;
import java.util.function.BiFunction;

public final class DurationCalculator implements BiFunction {
    public final int kind;

    public DurationCalculator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object left, Object right) {
        switch (kind) {
            case 0 -> {
                return (Duration) DurationPlus.INSTANCE.invoke((Duration) left, (Duration) right);
            }
            // Any kind other than 0 uses DurationAdder, and both arguments are cast to Duration,
            // so other types throw ClassCastException.
            default -> {
                return (Duration) DurationAdder.INSTANCE.invoke((Duration) left, (Duration) right);
            }
        }
    }
}
