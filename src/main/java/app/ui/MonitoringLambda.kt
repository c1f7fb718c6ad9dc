/*
 * Records a tamper event for a config entry by casting the sink to ViolationMonitor.
 */
package app.ui

import app.blocking.ConfigEntry
import app.install.EventSink
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor

class MonitoringLambda(private val monitor: EventSink) {
    suspend fun invoke(item: ConfigEntry) {
        (monitor as ViolationMonitor).recordTamper(item)
    }
}
