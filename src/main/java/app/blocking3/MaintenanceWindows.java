/*
 * Fixed local times 02:00 and 05:00, used as a window's start and end.
 */
package app.blocking3;

import java.time.LocalTime;

public abstract class MaintenanceWindows {
    public static final LocalTime windowStart = LocalTime.of(2, 0);
    public static final LocalTime windowEnd = LocalTime.of(5, 0);
}
