package app.ui

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The app a child asks the caregivers to allow. */
data class AppRequestDto(val label: String, val packageName: String?)

interface DeviceApi {
    @POST("api/devices/{deviceId}/app-requests")
    suspend fun requestApp(@Path("deviceId") deviceId: String, @Body request: AppRequestDto)
}
