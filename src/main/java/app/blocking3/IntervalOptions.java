package app.blocking3;

import java.util.List;

public abstract class IntervalOptions {
    public static final List intervals;

    static {
        // Choices run from longest to shortest, each number with its label, and the list keeps
        // this order.
        y1.h_2[] pairs = new y1.h_2[4];
        pairs[0] = new y1.h_2(60L, "60m");
        pairs[1] = new y1.h_2(15L, "15m");
        pairs[2] = new y1.h_2(5L, "5m");
        pairs[3] = new y1.h_2(1L, "1m");
        intervals = z1.r.K(pairs);
    }
}
