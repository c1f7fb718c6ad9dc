package app.ui

import androidx.lifecycle.ViewModel
import app.blocking2.DeviceInfo
import app.install.EventSink
import app.install.SupervisorLock
import app.install2.ComponentDispatcher
import app.install2.RemoteInstaller
import app.install2.RestrictionChecker
import app.settings.UpstreamEmitMapper
import app.settings.WallpaperRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SupervisorLockStore(
    private val prefs: WallpaperRepository,
    supervisorLock: SupervisorLock,
    deviceInfo: DeviceInfo,
    sink: EventSink
) : ViewModel() {
    private val lock: Flow<SupervisorLock> = supervisorLock.lockedFlow
    private val settings: UpstreamEmitMapper = prefs.appearance
    /**
     * Starts as null until a lock is published; readers get only the read-only stateFlow view.
     */
    private val lockFlow: MutableStateFlow<SupervisorLock?> = MutableStateFlow(null)
    private val stateFlow: StateFlow<SupervisorLock?> = lockFlow.asStateFlow()
    /**
     * RemoteInstaller gets prefs under the "supervisor_elapsed" key, and the unlock callback is
     * bound to this supervisorLock instance.
     */
    private val elapsedTimer: RestrictionChecker = RestrictionChecker(RemoteInstaller(prefs, "supervisor_elapsed"), deviceInfo, supervisorLock::unlock, ComponentDispatcher(MonitoringLambda(sink)))
}
