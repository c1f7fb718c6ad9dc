/*
 * Builds the Portuguese status line for a device's screen-time rule. statusMessage checks a series
 * of cases in order: an active manual unlock, a missing plan, a missing rule, a rest period, the
 * only-allowed-apps mode, the remaining daily budget, and finally the window's end time. For the
 * rest period it uses nextUnlock to find when the allowed window next opens. Times are shown as
 * HH:mm in the caller's zone.
 */
package app.ui

import app.blocking.DevicePlan
import app.blocking.ScreenTimeRule
import app.install2.AppUtils
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object BlockTimeUtils {
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    fun formatTime(instant: Instant, zone: ZoneId): String = instant.atZone(zone).format(timeFormatter)

    fun nextUnlock(rule: ScreenTimeRule?, now: Instant, zone: ZoneId): Instant? {
        if (rule == null) return null
        val start = rule.windowStart ?: return null
        val end = rule.windowEnd ?: return null
        // Equal start and end count as no window, so there is no unlock time.
        if (start == end) return null
        if (AppUtils.isWithinRule(rule = rule, instant = now, zone = zone)) return null
        // Takes today's windowStart in the zone, and if that has already passed, the same wall
        // time a day later. For example, at 22:00 with a start of 07:00, today's 07:00 has passed,
        // so tomorrow's 07:00 is returned.
        val candidate = now.atZone(zone).toLocalDate().atTime(start).atZone(zone).toInstant()
        return if (candidate.isAfter(now)) candidate else ZonedDateTime.ofInstant(candidate, zone).plusDays(1).toInstant()
    }

    fun statusMessage(plan: DevicePlan?, rule: ScreenTimeRule?, now: Instant, zone: ZoneId, manualUnlockUntil: Instant?): String? {
        if (manualUnlockUntil != null && now.isBefore(manualUnlockUntil)) {
            return "Desbloqueado até ${formatTime(manualUnlockUntil, zone)}"
        }
        if (plan == null) return null
        if (rule == null) return "Uso livre"
        val nextUnlock = nextUnlock(rule, now, zone)
        if (nextUnlock != null) {
            val nextDate = nextUnlock.atZone(zone).toLocalDate()
            val today = now.atZone(zone).toLocalDate()
            return if (nextDate == today) {
                "Hora de descanso, libera às ${formatTime(nextUnlock, zone)}"
            } else {
                "Hora de descanso, libera amanhã às ${formatTime(nextUnlock, zone)}"
            }
        }
        val budget = plan.budget
        if (budget.onlyAllowedApps) return "Apenas apps liberados agora"
        val remaining = budget.remaining
        if (remaining != null) {
            // Rounds up to whole minutes: 61 s gives 2 minutes, and 0 s gives 0 minutes.
            val totalMinutes = (remaining.seconds + 59) / 60
            val label = if (totalMinutes < 60) {
                if (totalMinutes == 1L) "1 minuto" else "$totalMinutes minutos"
            } else {
                // 125 minutes shows as "2 h 5 min", and 120 as "2 h".
                val hours = totalMinutes / 60
                val minutes = totalMinutes % 60
                "$hours ${if (minutes == 0L) "h" else "h $minutes min"}"
            }
            return "Você ainda tem $label de uso hoje"
        }
        val start = rule.windowStart
        val end = rule.windowEnd
        return if (start != null && end != null && start != end) {
            "Apps liberados até ${end.format(timeFormatter)}"
        } else {
            "Uso livre"
        }
    }
}
