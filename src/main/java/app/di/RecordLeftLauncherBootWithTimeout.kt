package app.di

/**
 * Inline, so the lambda writes through this CrashBreaker's prefs.
 */
suspend inline fun CrashBreaker.recordLeftLauncherBootWithTimeout() { kotlinx.coroutines.withTimeoutOrNull(2000L) { this@recordLeftLauncherBootWithTimeout.recordLeftLauncherBoot() } }
