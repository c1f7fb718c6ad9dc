package app.ui

import app.blocking.ConfigEntry
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringPipeline
import java.time.Instant

// Records the given maintenance code with the current time.
internal class MaintenanceCodeWriter(private val owner: GuardianViewModel) {
    /**
     * The cast throws ClassCastException unless sink is a MonitoringPipeline. The timestamp is
     * taken when write runs.
     */
    suspend fun write(code: String) = (owner.sink as MonitoringPipeline).recordTamper(
        ConfigEntry("maintenance_code", code, Instant.now(), null)
    )
}
