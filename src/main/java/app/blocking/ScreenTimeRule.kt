/*
 * Rule with a required daily Duration, where the day and both window bounds may be null.
 */
package app.blocking

import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalTime

data class ScreenTimeRule(
    val dayOfWeek: DayOfWeek?,
    val dailyLimit: Duration,
    val windowStart: LocalTime?,
    val windowEnd: LocalTime?,
)
