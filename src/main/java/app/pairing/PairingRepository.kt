/*
 * Requests a pairing code from the API using this device's build details and stores any returned
 * installation code in preferences. Later, awaitPairing checks the device status and, once the
 * device is paired to a child, exchanges the value from prefs.secret for device tokens and
 * persists them. awaitPairing needs a non-blank value from prefs.secret when it finds the device
 * paired, or it throws PairingException.
 */
package app.pairing

import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import br.com.brasalix.kidsguardian.feature.pairing.DeviceStatusResponse
import br.com.brasalix.kidsguardian.feature.pairing.DeviceTokenResponse
import br.com.brasalix.kidsguardian.feature.pairing.PairingCodeRequest
import br.com.brasalix.kidsguardian.feature.pairing.PairingCodeResponse
import kotlinx.coroutines.flow.first

class PairingRepository(
    private val api: PairingApi,
    val prefs: WallpaperRepository
) {
    suspend fun requestPairingCode(appVersion: String): PairingCodeResponse {
        val req = PairingCodeRequest(
            deviceModel = android.os.Build.DEVICE,
            deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}",
            androidVersion = android.os.Build.VERSION.RELEASE,
            guardianAppVersion = appVersion
        )
        val resp = api.requestPairingCode(req)
        // Only a non-null installation code is written; a null one leaves any value stored earlier
        // untouched.
        resp.installationCode?.let { prefs.writeKey(PreferenceKeys.TOTP_SECRET_KEY, it) }
        return resp
    }

    suspend fun awaitPairing(deviceId: String): DeviceStatusResponse {
        val status = api.getDeviceStatus(deviceId)
        // Tokens are exchanged only when the status is paired and has a child id; otherwise the
        // status is returned with nothing written, so the caller can check again.
        if (status.paired && status.childId != null) {
            // The stored pairing secret is required to exchange for device tokens
            val installationCode = nonBlankOrNull(prefs.secret.first())
                ?: throw PairingException("Gere um novo código de pareamento")
            val tokens: DeviceTokenResponse = api.exchangeToken(deviceId, installationCode)
            // The device id and child id written here come from the token response, not from the
            // deviceId argument.
            prefs.writeDeviceToken(tokens.accessToken)
            prefs.writeKey(PreferenceKeys.REFRESH_TOKEN_KEY, tokens.refreshToken)
            prefs.writeKey(PreferenceKeys.DEVICE_ID_KEY, tokens.deviceId)
            prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, tokens.childId)
        }
        return status
    }

    companion object {
        /**
         * Null, empty and whitespace-only strings all map to null, so "  " is treated as missing.
         */
        private fun nonBlankOrNull(value: String?): String? = value?.takeIf { it.isNotBlank() }
    }
}
