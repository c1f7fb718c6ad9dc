package app.di

/**
 * Inline, so the lambda writes through this CrashBreaker's prefs.
 */
suspend inline fun CrashBreaker.delayedBreakerCoroutine() { V1.B_2.G(2000L) { this@delayedBreakerCoroutine.prefsWaitCoroutine() } }
