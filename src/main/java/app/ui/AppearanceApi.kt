/*
 * Retrofit endpoints that read and replace the panel's launcher appearance for one device,
 * addressed by its device key.
 */
package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.AppearanceDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/** The panel's copy of the launcher appearance. */
interface AppearanceApi {
    @GET("api/devices/{deviceKey}/appearance")
    suspend fun getAppearance(@Path("deviceKey") deviceKey: String): AppearanceDto

    /**
     * The reply is parsed as an AppearanceDto too.
     */
    @PUT("api/devices/{deviceKey}/appearance")
    suspend fun putAppearance(@Path("deviceKey") deviceKey: String, @Body appearance: AppearanceDto): AppearanceDto
}
