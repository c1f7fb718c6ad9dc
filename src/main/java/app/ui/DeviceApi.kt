package app.ui

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The app a child asks the caregivers to allow. */
data class AppRequestDto(val label: String, val packageName: String?)

/** The panel's reply to a new request: the id its status is read under (none when the panel gives none). */
data class AppRequestReply(val id: String?)

/** A request's state on the panel: "CREATED" until the caregivers answer, then "APPROVED" or "DENIED". */
data class AppRequestStatusDto(val status: String?)

interface DeviceApi {
    @POST("api/devices/{deviceId}/app-requests")
    suspend fun requestApp(@Path("deviceId") deviceId: String, @Body request: AppRequestDto): AppRequestReply

    @GET("api/devices/{deviceId}/app-requests/{requestId}")
    suspend fun getAppRequest(@Path("deviceId") deviceId: String, @Path("requestId") requestId: String): AppRequestStatusDto
}
