package app.install

import app.blocking.ConfigEntry
import javax.inject.Provider

/**
 * Repassa o estado recebido ao [ViolationMonitor] obtido de [monitorProvider].
 */
class MonitoringSync(
    private val monitorProvider: Provider<EventSink>,
) {
    /**
     * The cast throws ClassCastException unless monitorProvider.get() returns a ViolationMonitor.
     */
    suspend fun sync(state: ConfigEntry) {
        monitorProvider.get().recordTamper(state)
    }
}
