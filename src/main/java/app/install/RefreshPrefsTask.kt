package app.install

import app.settings.PreferenceKeys

/** Records the current boot count under the left-launcher key. */
class RefreshPrefsTask(private val owner: SupervisorLockController) {
    suspend fun run() {
        val prefs = owner.settings.prefs
        // Stores the boot count as read at the moment this task runs.
        prefs.writeKey(PreferenceKeys.LEFT_LAUNCHER_BOOT_KEY, prefs.getBootCount())
    }
}
