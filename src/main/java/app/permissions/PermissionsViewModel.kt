/*
 * Works out the permission wizard's state from the current permission statuses: which required
 * permission to ask for next, which are already granted, whether all are done, and whether enough
 * are granted to continue. refresh() rebuilds the whole state each time it runs.
 */
package app.permissions

import androidx.lifecycle.ViewModel
import app.permission.PermissionChecker
import app.permission.PermissionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import jalrezo.PackageHelpers

class PermissionsViewModel(
    private val permissions: PermissionChecker
) : ViewModel() {

    private val _state = MutableStateFlow(
        WizardUiState(
            current = requiredPermissions.first(),
            granted = emptySet(),
            completed = false,
            canContinue = false
        )
    )

    val state = _state.asStateFlow()

    init {
        // Replaces the placeholder state at once with real statuses.
        refresh()
    }

    fun refresh() {
        val states = permissions.permissionStates()
        // Only required permissions count, so granted never holds more than requiredPermissions.
        val granted = states.filterValues { it == PermissionStatus.GRANTED }.keys intersect requiredPermissions.toSet()
        // The list order sets the order of asking: with OVERLAY and USAGE_STATS granted,
        // ACCESSIBILITY comes next.
        val pending = requiredPermissions.firstOrNull { it !in granted }
        // When everything is granted this falls back to the first entry, but completed is then
        // true and the screen leaves.
        val nextPermission = pending ?: requiredPermissions.first()
        val completed = pending == null
        _state.value = WizardUiState(
            current = nextPermission,
            granted = granted,
            completed = completed,
            canContinue = granted.containsAll(PackageHelpers.criticalPermissions)
        )
    }
}
