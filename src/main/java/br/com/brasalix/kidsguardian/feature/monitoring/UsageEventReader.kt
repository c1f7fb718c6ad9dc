package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import app.blocking.ScreenState
import app.blocking3.UsageEvent
import java.time.Instant

/** Reads the system usage events: app resumes and pauses, and the screen going off. */
class UsageEventReader(private val context: Context) {
    fun readAppEvents(from: Instant, to: Instant): List<UsageEvent> {
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events = usm.queryEvents(from.toEpochMilli(), to.toEpochMilli())
        val ev = UsageEvents.Event()
        val out = ArrayList<UsageEvent>()
        while (events.hasNextEvent()) {
            events.getNextEvent(ev)
            val type = when (ev.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> ScreenState.RESUMED
                UsageEvents.Event.ACTIVITY_PAUSED -> ScreenState.PAUSED
                UsageEvents.Event.SCREEN_NON_INTERACTIVE -> ScreenState.SCREEN_OFF
                else -> continue
            }
            out += UsageEvent(ev.packageName, type, Instant.ofEpochMilli(ev.timeStamp))
        }
        return out
    }
}
