/*
 * Writes null over the boot count that RefreshPrefsTask stores under the same key.
 */
package app.install

import app.settings.PreferenceKeys

/** Clears the recorded left-launcher boot. */
class FlushPrefsTask(private val owner: SupervisorLockController) {
    suspend fun run() {
        owner.settings.prefs.writeKey(PreferenceKeys.LEFT_LAUNCHER_BOOT_KEY, null)
    }
}
