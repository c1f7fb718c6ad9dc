package app.install

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.telecom.TelecomManager

/** The device's default dialer. */
object DialerPackages {
    /** Package of the default dialer app, or null when there is none. */
    @JvmStatic
    fun dialerPackage(context: Context): String? =
        context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage

    /**
     * Package of the app most recently brought to the front in the last minute (usage events),
     * or null when there is none or usage access is not granted.
     */
    @JvmStatic
    fun recentForegroundPackage(context: Context): String? {
        val usm = context.getSystemService(UsageStatsManager::class.java) ?: return null
        val now = System.currentTimeMillis()
        val events = usm.queryEvents(now - 60_000L, now) ?: return null
        val event = UsageEvents.Event()
        var last: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) last = event.packageName
        }
        return last
    }
}
