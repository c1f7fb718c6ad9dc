package app.ui

import app.install.Coordinator
import app.permissions.clearPairing
import app.permissions.WizardUiState
import app.permissions.WizardViewModel
import kotlinx.coroutines.CoroutineScope

/** ActionCallbacks' selection values, under the names its branches use. */
internal typealias FontOptionAction = Font
internal typealias IconsAction = Icons
internal typealias CoroutineScopeHolder = CoroutineScope

/** The wizard's state: the permission shown now. */
internal typealias SpecialPermissionState = WizardUiState
internal val SpecialPermissionState.permission get() = current

/** Receives the text a field submits. */
internal fun interface TextSubmitHandler {
    fun onSubmit(text: String)
}

/** Unpairs (clears the pairing, then refreshes the wizard). */
internal fun WizardCoroutine(vm: WizardViewModel, cont: Any?): suspend CoroutineScope.() -> Unit = { clearPairing(vm) }

/** A package changed: reload the catalog and republish the essentials and descriptor. */
internal fun CatalogCoroutine(coordinator: Coordinator, cont: Any?): suspend CoroutineScope.() -> Unit = { coordinator.syncEssentials() }
