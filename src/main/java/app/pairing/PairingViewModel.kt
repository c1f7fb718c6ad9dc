/*
 * Runs the pairing flow for a device: if a device token is already stored it marks the state as
 * paired, otherwise it requests a pairing code and then polls the server until pairing is
 * confirmed. The requested code and the device id travel together, and the id kept in deviceId is
 * what the polling loop checks on each round. Every change reaches the UI through copies of one
 * PairingUiState held in a StateFlow. restart() runs the same request-then-poll sequence again
 * after an unpair.
 */
package app.pairing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PairingViewModel(
    application: Application,
    private val repository: PairingRepository
) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(
        PairingUiState(code = null, isLoading = false, isPaired = false, error = null, notice = null)
    )
    val uiState = _uiState.asStateFlow()

    /**
     * Set only when a code request succeeds, and cleared when the server rejects the pairing, so
     * while it is null the polling loop just waits.
     */
    private var deviceId: String? = null

    init {
        viewModelScope.launch {
            // A stored token means pairing already happened, so no code is requested and no
            // polling starts.
            if (repository.prefs.getDeviceToken() != null) {
                _uiState.value = _uiState.value.copy(isPaired = true)
                return@launch
            }
            // The request runs before polling so that deviceId is set when the first check fires,
            // 5 seconds later.
            requestPairingCode()
            pollStatus()
        }
    }

    /** After an unpair: a new code and its polling, as for a device never paired. */
    fun restart() {
        _uiState.value = PairingUiState()
        viewModelScope.launch {
            requestPairingCode()
            pollStatus()
        }
    }

    private suspend fun requestPairingCode() {
        // Clears any earlier error so a retry after a failure starts with no message on screen.
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        // Falls back to the default version when the package info can't be read
        val appVersion = runCatching {
            val packageInfo = getApplication<Application>().packageManager.getPackageInfo(
                getApplication<Application>().packageName,
                0
            )
            // The same default applies when versionName is null and when the lookup throws.
            packageInfo.versionName ?: "2.0.0"
        }.getOrDefault("2.0.0")
        runCatching { repository.requestPairingCode(appVersion) }
            .onSuccess { response ->
                deviceId = response.deviceId
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    code = response.pairingCode
                )
            }
            .onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = error.message ?: "Erro ao obter código"
                )
            }
    }

    // Checks the pairing status every 5 seconds until the device is paired
    private suspend fun pollStatus() {
        while (!_uiState.value.isPaired) {
            // The wait comes before each check, so the first status request goes out 5 seconds
            // after polling starts.
            delay(5000)
            val id = deviceId ?: continue
            // Errors other than PairingException are dropped and the loop simply tries again on
            // its next round.
            val result = runCatching { repository.awaitPairing(id) }
            result.onSuccess { status ->
                if (status.paired) {
                    _uiState.value = _uiState.value.copy(isPaired = true)
                }
            }
            val error = result.exceptionOrNull()
            if (error is PairingException) {
                // The rejected id is dropped before asking for a new code, so no check runs with
                // the old id while the request is in flight.
                deviceId = null
                requestPairingCode()
                // The notice is set after the new code request returns, so it shows next to the
                // fresh code.
                _uiState.value = _uiState.value.copy(notice = error.message)
            }
        }
    }
}
