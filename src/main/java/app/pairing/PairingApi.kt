package app.pairing

import br.com.brasalix.kidsguardian.feature.pairing.DeviceStatusResponse
import br.com.brasalix.kidsguardian.feature.pairing.DeviceTokenResponse
import br.com.brasalix.kidsguardian.feature.pairing.PairingCodeRequest
import br.com.brasalix.kidsguardian.feature.pairing.PairingCodeResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/** The pairing endpoints: a code for a new device, its pairing status, and its first tokens. */
interface PairingApi {
    @POST("api/devices/pairing-code")
    suspend fun requestPairingCode(@Body request: PairingCodeRequest): PairingCodeResponse

    @GET("api/devices/{deviceId}/status")
    suspend fun getDeviceStatus(@Path("deviceId") deviceId: String): DeviceStatusResponse

    /** The same endpoint DeviceTokenRefresher falls back to: the installation code proves the device. */
    @POST("api/devices/{deviceId}/device-token")
    suspend fun exchangeToken(
        @Path("deviceId") deviceId: String,
        @Header("X-Installation-Code") installationCode: String,
    ): DeviceTokenResponse
}
