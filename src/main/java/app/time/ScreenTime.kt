package app.time

import app.blocking.ScreenTimeRule
import app.install2.AppUtils
import java.time.Instant
import java.time.ZoneId

object ScreenTime {
    /** Whether [now] falls in the rule's daily window (the rule of [AppUtils.isWithinRule]). */
    fun isWithinRule(rule: ScreenTimeRule, now: Instant, zone: ZoneId): Boolean = AppUtils.isWithinRule(rule, now, zone)
}
