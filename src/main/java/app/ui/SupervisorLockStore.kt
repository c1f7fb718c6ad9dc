package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SupervisorLockStore(
    val prefs: WallpaperRepository,
    supervisorLock: SupervisorLock,
    deviceInfo: DeviceInfo,
    sink: EventSink
) : ViewModel() {
    val state: Flow<Boolean> = supervisorLock.lockedFlow
    @JvmField
    val settings: UpstreamEmitMapper = prefs.appearance
    /**
     * Starts as null until a lock is published; readers get only the read-only stateFlow view.
     */
    internal val lockFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val stateFlow: StateFlow<String?> = lockFlow.asStateFlow()
    /**
     * RemoteInstaller gets prefs under the "supervisor_elapsed" key, and the unlock callback is
     * bound to this supervisorLock instance.
     */
    internal val codeVerifier: RestrictionChecker = RestrictionChecker(RemoteInstaller(prefs, "supervisor_elapsed"), deviceInfo, supervisorLock::unlock, ComponentDispatcher(MonitoringLambda(sink)::invoke))

    /** The lock screen's message: why the last code failed, or why the dialer did not open. */
    val message: MutableStateFlow<String?> get() = lockFlow

    /** Checks [code]; a right one releases the lock, a wrong one shows why it failed. */
    fun submit(code: String) {
        viewModelScope.launch { SubmitCodeCoroutine(this@SupervisorLockStore, code)() }
    }

    /** Returns once the supervisor lock is no longer held. */
    suspend fun awaitUnlock() {
        state.first { !it }
    }
}
