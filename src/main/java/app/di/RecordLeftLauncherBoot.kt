package app.di

import app.settings.PreferenceKeys

/**
 * Stores the current boot count under the left-launcher boot key.
 */
suspend inline fun CrashBreaker.recordLeftLauncherBoot() { prefs.writeKey(PreferenceKeys.LEFT_LAUNCHER_BOOT_KEY, prefs.getBootCount()) }
