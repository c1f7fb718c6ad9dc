package app.net

import app.config.BuildConfig
import app.settings.WallpaperRepository
import guardian.auth.DeviceTokenRefresher
import guardian.auth.RefreshAuthInterceptor
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one HTTP client of the Retrofit APIs: each request carries the stored device token as a
 * bearer, and a rejected one is retried once with a refreshed token. The base URL is [BuildConfig.API_BASE_URL].
 */
class ApiClient(prefs: WallpaperRepository, baseUrl: String = BuildConfig.API_BASE_URL) {
    val tokenRefresher = DeviceTokenRefresher(prefs)

    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val token = if (request.header("Authorization") == null) prefs.currentToken() else null
            chain.proceed(token?.let { request.newBuilder().header("Authorization", "Bearer $it").build() } ?: request)
        }
        .authenticator(RefreshAuthInterceptor(prefs, tokenRefresher))
        .build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(RawJson)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(api: Class<T>): T = retrofit.create(api)

    /** A String response is the raw body text (the rule endpoints keep their JSON as is). */
    private object RawJson : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }
}
