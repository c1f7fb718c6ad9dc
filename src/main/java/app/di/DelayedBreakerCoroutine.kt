package app.di

/**
 * Inline, so the lambda writes through this CrashBreaker's prefs.
 */
suspend inline fun CrashBreaker.delayedBreakerCoroutine() { kotlinx.coroutines.withTimeoutOrNull(2000L) { this@delayedBreakerCoroutine.prefsWaitCoroutine() } }
