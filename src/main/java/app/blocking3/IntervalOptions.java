/*
 * Defines a fixed list of interval options, each a pair of a Long amount and its text label.
 */
package app.blocking3;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class IntervalOptions {
    public static final List intervals;

    static {
        // The order runs from 60 down to 1.
        Pair[] pairs = new Pair[4];
        pairs[0] = new Pair<>(60L, "60m");
        pairs[1] = new Pair<>(15L, "15m");
        pairs[2] = new Pair<>(5L, "5m");
        pairs[3] = new Pair<>(1L, "1m");
        intervals = CollectionsKt.listOf(pairs);
    }
}
