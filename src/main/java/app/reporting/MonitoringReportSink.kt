package app.reporting

import app.blocking.ConfigEntry
import app.install.MonitoringSync
import java.time.Instant

/** Sends a one-off report (the lock screen's crash loop) to the monitoring sink as a "lock_screen_crash_loop" event. */
class MonitoringReportSink(private val sync: MonitoringSync) : ReportSink {
    override suspend fun report(tag: String?) {
        sync.sync(ConfigEntry("lock_screen_crash_loop", tag, Instant.now()))
    }
}
