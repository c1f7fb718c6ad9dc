/*
 * Undoes ReplayPrefsTask by writing null under the key it sets to "1".
 */
package app.install

import app.settings.PreferenceKeys

/** Clears the release-all key. */
class ReleaseAllTask(private val owner: SupervisorLockController) {
    suspend fun run() {
        owner.settings.prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, null)
    }
}
