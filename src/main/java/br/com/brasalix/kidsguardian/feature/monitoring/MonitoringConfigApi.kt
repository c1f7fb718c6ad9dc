package br.com.brasalix.kidsguardian.feature.monitoring

import retrofit2.http.GET
import retrofit2.http.Path

/** The child's rule sets, returned as raw JSON so the last good copy can be stored as is. */
interface MonitoringConfigApi {
    @GET("api/children/{childId}/app-rules")
    suspend fun getAppRulesJson(@Path("childId") profileId: String): String

    @GET("api/children/{childId}/screen-time-rules")
    suspend fun getScreenTimeRulesJson(@Path("childId") profileId: String): String

    @GET("api/children/{childId}/excluded-packages")
    suspend fun getExcludedPackagesJson(@Path("childId") profileId: String): String

    @GET("api/children/{childId}/site-rules")
    suspend fun getSiteRulesJson(@Path("childId") profileId: String): String

    @GET("api/children/{childId}/install-window")
    suspend fun getInstallWindow(@Path("childId") profileId: String): InstallWindowDto
}

/** The end of the window in which new installs are allowed, as an ISO instant; null when closed. */
data class InstallWindowDto(val until: String? = null)
