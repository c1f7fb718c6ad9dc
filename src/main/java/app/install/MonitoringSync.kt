package app.install

import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor
import app.blocking.ConfigEntry
import k1.b_2

/**
 * Repassa o estado recebido ao [ViolationMonitor] obtido de [monitorProvider].
 */
class MonitoringSync(
    private val monitorProvider: b_2<*>,
) {
    /**
     * The cast throws ClassCastException unless monitorProvider.get() returns a ViolationMonitor.
     */
    suspend fun sync(state: ConfigEntry) {
        (monitorProvider.get() as ViolationMonitor).recordTamper(state)
    }
}
