/*
 * After fifteen minutes, cancels any pending release job, restores the apps-control restriction,
 * clears the recorded release and notifies the store's listeners.
 */
package app.install

import android.os.UserManager
import kotlinx.coroutines.delay

class ControlAppsCleanupTask(private val owner: SupervisorLockController) {
    suspend fun run() {
        delay(SupervisorLockController.MAINTENANCE_INTERVAL.toMillis())
        owner.releaseJob?.cancel()
        owner.releaseJob = null
        owner.lockManager.addRestriction(UserManager.DISALLOW_APPS_CONTROL)
        owner.store.controlAppsRelease.value = null
        owner.store.emitEvent()
    }
}
