package app.ui

import androidx.lifecycle.viewModelScope
import app.install.EventSink
import kotlinx.coroutines.launch

/** The events the code gate and the requests publish, as the state collectors read them. */
val GuardianViewModel.eventReceiver get() = eventFlow

/** The monitoring sink the view model reports to (the app graph's ViolationMonitor). */
val GuardianViewModel.monitor: EventSink get() = sink

/** The PIN popups' state: the code-gate events as the home screen shows them. */
typealias PinUiState = PinEvent

val GuardianViewModel.state get() = pinEvents

/** Copies each value a flow emits into Compose state. */
typealias StateSetterCollector = StateFlowCollector

/** The code-entry screen's purpose buttons: checks the typed [code] for [mode]; Maintenance opens the maintenance window. */
fun GuardianViewModel.setLockMode(mode: LockMode, code: String) {
    viewModelScope.launch { submitCode(mode, code, mode == LockMode.Maintenance) }
}

/** A code check's outcome, as the screens show its message. */
typealias Item = UnlockResult
