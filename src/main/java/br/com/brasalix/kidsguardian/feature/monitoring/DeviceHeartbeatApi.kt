package br.com.brasalix.kidsguardian.feature.monitoring

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Tells the server this device's Guardian is alive; authenticated by the stored device token. */
interface DeviceHeartbeatApi {
    @POST("api/devices/heartbeat")
    suspend fun postHeartbeat(@Header("X-Device-Token") token: String, @Body request: HeartbeatRequest)
}

/** One heartbeat: when it was sent, the Guardian version, and whether the screen is on. */
data class HeartbeatRequest(
    val sentAt: String,
    val appVersion: String?,
    val screenOn: Boolean,
)
