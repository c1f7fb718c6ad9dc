/*
 * A flow collector that hands each emitted config entry to the owner's monitor, cast to
 * ViolationMonitor.
 */
package app.ui

import app.blocking.ConfigEntry
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor

internal class RequestCollector(
    private val owner: GuardianViewModel,
) : kotlinx.coroutines.flow.FlowCollector<ConfigEntry> {
    override suspend fun emit(config: ConfigEntry) {
        (owner.monitor as ViolationMonitor).handle(config)
    }
}
