/*
 * Gathers permission, device-owner and pairing status into one observable state and decides
 * whether unpairing is permitted. The state is loaded once on creation and again on each refresh
 * call. Unpair either clears the pairing or, when it is not permitted, only reloads the state.
 */
package app.permissions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.guardian.policy.DpmGateway
import app.install.ScreenViewModel
import app.permission.PermissionChecker
import app.settings.WallpaperRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import app.settings.PreferenceKeys
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.Instant

class WizardViewModel(
    private val permissionsHelper: PermissionChecker,
    val prefs: WallpaperRepository,
    private val gw: DpmGateway,
    private val store: ScreenViewModel,
) : ViewModel() {

    private val _uiState = MutableStateFlow(StatusUiState())
    val uiState: StateFlow<StatusUiState> = _uiState.asStateFlow()

    /**
     * True when this app is not device owner, or when a lockout instant is set and still lies in
     * the future. With device owner and no lockout it is false.
     */
    val canUnpair: Boolean
        get() = !gw.isDeviceOwner() || store.lockout.value?.let { Instant.now().isBefore(it) } ?: false

    init {
        refresh()
    }

    /** Unpairs when allowed (clearPairing clears the pairing and refreshes); otherwise only refreshes. */
    fun unpair() {
        if (!canUnpair) refresh() else viewModelScope.launch { clearPairing(this@WizardViewModel) }
    }

    fun refresh() {
        viewModelScope.launch {
            // PackageManager/binder lookups are slow, so they run off the main thread
            val refreshed = withContext(Dispatchers.IO) {
                _uiState.value.copy(
                    daEnabled = permissionsHelper.isDeviceAdminActive,
                    doEnabled = permissionsHelper.isDeviceOwnerActive,
                    overlayActive = permissionsHelper.hasOverlayPermission,
                    notificationActive = permissionsHelper.hasNotificationPermission,
                    accessibilityActive = permissionsHelper.isAccessibilityServiceEnabled,
                    permissions = permissionsHelper.permissionStates(),
                    deviceToken = prefs.getDeviceToken(),
                    childId = prefs.changes.first()[PreferenceKeys.CHILD_ID_KEY],
                    canUnpair = canUnpair,
                )
            }
            // Assigned only after the IO block returns, so collectors see one complete update
            // instead of field-by-field changes.
            _uiState.value = refreshed
        }
    }
}
