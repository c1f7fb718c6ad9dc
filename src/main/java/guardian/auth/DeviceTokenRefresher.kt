package guardian.auth

import android.util.Log
import app.config.BuildConfig
import app.settings.readDeviceId
import app.settings.readRefreshToken
import app.settings.readTotpSecret
import app.settings.syncValue
import app.settings.WallpaperRepository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import logging.LogFormat
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Obtains a fresh device access token from the server.
 *
 * Two paths, tried in order:
 *  1. the stored refresh token, sent to `api/devices/:id/refresh`, and
 *  2. the stored device token, sent as the installation code to `api/devices/:id/device-token`.
 *
 * The device id is the stored one or, failing that, the `deviceId` claim of the stored token.
 */
class DeviceTokenRefresher(val tokenStore: WallpaperRepository) {
  /**
   * A 3xx reply is therefore not successful and, not being 401 or 404, counts as Unavailable.
   */
  val httpClient = OkHttpClient.Builder()
    // Redirects, plain or to HTTPS, are not followed.
    .followRedirects(false)
    .followSslRedirects(false)
    .build()

  val baseUrl = BuildConfig.API_BASE_URL

  /**
   * A fresh access token, or null if no device id or credential is stored, the server has refused
   * them, or the request failed.
   */
  fun fetchAccessToken(): String? {
    // The `return null`s inside return from this function; any exception, network or parse, is
    // logged and gives null.
    return runCatching {
      val deviceId = runBlocking { readDeviceId(tokenStore) }
        ?: DeviceIdParser.extractDeviceId(tokenStore.currentToken())
        ?: return null

      runBlocking { readRefreshToken(tokenStore) }?.let { refreshToken ->
        val body = JsonObject().apply { addProperty("refreshToken", refreshToken) }.toString()
        when (val result = postTokenRequest("api/devices/$deviceId/refresh", body, null)) {
          is RefreshResult.Token -> return result.value
          // A rejected refresh token is not fatal: the device token can still reissue.
          RefreshResult.Refused -> Log.w(
            TAG,
            LogFormat.format("refresh token refused; falling back to device-token"),
            null,
          )
          // Only a refusal falls through to the device token; an unavailable server ends the
          // attempt.
          RefreshResult.Unavailable -> return null
        }
      }

      val deviceToken = runBlocking { readTotpSecret(tokenStore) } ?: return null
      // Refused and Unavailable are not told apart here: both give null.
      return (postTokenRequest("api/devices/$deviceId/device-token", "{}", deviceToken) as? RefreshResult.Token)?.value
    }
      .onFailure { Log.w(TAG, LogFormat.format("device token refresh failed"), it) }
      .getOrNull()
  }

  /**
   * Throws on a network failure or a successful body that is not a JSON object; fetchAccessToken
   * catches these.
   */
  fun postTokenRequest(path: String, body: String, installationCode: String?): RefreshResult {
    val request = Request.Builder()
      .url(baseUrl + path)
      .method("POST", body.toRequestBody(jsonMediaType))
      .apply { if (installationCode != null) header(INSTALLATION_CODE_HEADER, installationCode) }
      .build()

    // use closes the response on every path, including the early returns.
    return httpClient.newCall(request).execute().use { response ->
      if (!response.isSuccessful) {
        // 401 and 404 reject the credential; any other status counts as the server being unavailable.
        Log.w(TAG, LogFormat.format("$path refused: HTTP ${response.code}"), null)
        return if (response.code == 401 || response.code == 404) RefreshResult.Refused
        else RefreshResult.Unavailable
      }

      val root = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
      val accessToken = root.get("accessToken")?.asString
        ?: return RefreshResult.Unavailable

      // Store the new access token and, if one was sent, the new refresh token.
      val refreshToken = root.get("refreshToken")?.asString
      // Blocks this thread until the store call completes, so the token is returned only after it.
      runBlocking { tokenStore.syncValue(accessToken, refreshToken) }
      RefreshResult.Token(accessToken)
    }
  }

  sealed interface RefreshResult {
    data class Token(val value: String) : RefreshResult

    /** The server rejected the credential (HTTP 401 or 404). */
    data object Refused : RefreshResult

    /** Any other failed status, or a response without an access token. */
    data object Unavailable : RefreshResult
  }

  companion object {
    @JvmField
    val jsonMediaType = "application/json".toMediaType()

    private const val TAG = "Guardian.TokenRefresh"
    private const val INSTALLATION_CODE_HEADER = "X-Installation-Code"
  }
}
