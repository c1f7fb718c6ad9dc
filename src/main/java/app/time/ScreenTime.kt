package app.time

import app.blocking.ScreenTimeRule
import java.time.Instant
import java.time.ZoneId

object ScreenTime {
    /**
     * Whether [now] falls in the rule's daily window: start inclusive, end exclusive; a window
     * whose start is after its end wraps past midnight; no window or equal bounds mean all day.
     */
    fun isWithinRule(rule: ScreenTimeRule, now: Instant, zone: ZoneId): Boolean {
        val start = rule.windowStart ?: return true
        val end = rule.windowEnd ?: return true
        val localTime = now.atZone(zone).toLocalTime()
        return when {
            start == end -> true
            start.isBefore(end) -> !localTime.isBefore(start) && localTime.isBefore(end)
            else -> !localTime.isBefore(start) || localTime.isBefore(end)
        }
    }
}
