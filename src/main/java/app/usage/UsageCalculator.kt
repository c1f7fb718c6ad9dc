package app.usage

import app.blocking.ScreenState
import app.blocking3.UsageEvent
import java.time.Duration
import java.time.Instant

object UsageCalculator {
    /**
     * Foreground time per package within [from, to): a package is in front from its RESUMED event
     * until its PAUSED event, the next RESUMED event or SCREEN_OFF. Packages without time in the
     * window have no entry.
     */
    @JvmStatic
    fun usageByPackage(events: List<UsageEvent>, from: Instant, to: Instant): Map<String, Duration> {
        val usage = LinkedHashMap<String, Duration>()
        var current: String? = null
        var since = from
        fun close(at: Instant) {
            val pkg = current ?: return
            val start = maxOf(since, from)
            val end = minOf(at, to)
            if (end > start) usage[pkg] = (usage[pkg] ?: Duration.ZERO) + Duration.between(start, end)
            current = null
        }
        for (event in events.sortedBy { it.timestamp }) {
            if (event.timestamp >= to) break
            when (event.type) {
                ScreenState.RESUMED -> {
                    close(event.timestamp)
                    current = event.packageName
                    since = event.timestamp
                }
                ScreenState.PAUSED -> if (event.packageName == current) close(event.timestamp)
                ScreenState.SCREEN_OFF -> close(event.timestamp)
            }
        }
        close(to)
        return usage
    }
}
