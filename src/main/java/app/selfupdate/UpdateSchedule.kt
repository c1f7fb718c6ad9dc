package app.selfupdate

import java.time.Duration
import java.time.LocalTime

/**
 * Timing of self-updates: an update of this app first seen before [quietStart] is not installed
 * before [quietStart] of the day it was seen, unless the install is forced.
 */
internal object UpdateSchedule {
    /**
     * This is 23:00 wall-clock time, which the runner applies in the system default zone.
     */
    val quietStart: LocalTime = LocalTime.of(23, 0)

    val retryInterval: Duration = Duration.ofMinutes(15)

    val checkInterval: Duration = Duration.ofHours(6)
}
