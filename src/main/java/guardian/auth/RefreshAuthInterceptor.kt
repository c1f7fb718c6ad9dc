package guardian.auth

import app.settings.WallpaperRepository
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Retries a rejected request once with a fresh bearer token. A response to a request that was
 * already retried, or from the token endpoints themselves, is not retried.
 */
class RefreshAuthInterceptor(
  val tokenStore: WallpaperRepository,
  val tokenRefresher: DeviceTokenRefresher,
) : Authenticator {
  val lock = Any()

  override fun authenticate(route: Route?, response: Response): Request? {
    // Already a retry: returning null hands the rejection to the caller instead of looping.
    if (response.priorResponse != null) return null

    val path = response.request.url.encodedPath
    if (TOKEN_PATH_PATTERN.containsMatchIn(path)) return null

    val staleBearer = response.request.headers["Authorization"]?.removePrefix("Bearer ")

    // Locked so that concurrent rejections of the same bearer fetch a new one only once; a request
    // that carried an older bearer is retried with the one already stored.
    val token = synchronized(lock) {
      // Nothing stored to retry with, so the rejection stands.
      val currentBearer = tokenStore.currentToken() ?: return null
      // The fetch runs under the lock; a null from it means no retry.
      if (currentBearer == staleBearer) tokenRefresher.fetchAccessToken() else currentBearer
    }

    return token?.let {
      response.request.newBuilder()
        .header("Authorization", "Bearer $it")
        .build()
    }
  }

  companion object {
    val TOKEN_PATH_PATTERN = "^/api/devices/[^/]+/(refresh|device-token)\$".toRegex()
  }
}
