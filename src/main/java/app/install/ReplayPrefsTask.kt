/*
 * Launched by enterMaintenance; ReleaseAllTask writes null over this marker when maintenance ends.
 */
package app.install

import app.settings.PreferenceKeys

/** Sets the release-all key. */
class ReplayPrefsTask(private val owner: SupervisorLockController) {
    suspend fun run() {
        owner.settings.prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, "1")
    }
}
