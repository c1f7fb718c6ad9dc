/*
 * Switches the device between maintenance and locked modes through the policy gateway, updating
 * the shared store and emitting an event after each change. Entering maintenance sets the
 * release-all marker, unhides and unsuspends packages and clears the persistent home; leaving
 * clears the marker and restores the home component. Its fields are public so the task classes can
 * read the gateway, store and settings and replace the job handles. Marker writes run in separate
 * coroutines on scope and may finish after the method returns.
 */
package app.install

import android.content.ComponentName
import android.os.UserManager
import app.guardian.policy.DpmGateway
import java.time.Duration
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first

class SupervisorLockController(
    val lockManager: DpmGateway,
    val store: ScreenViewModel,
    val settings: InstantPrefsAccessor,
    val scope: CoroutineScope,
    val homeComponent: ComponentName,
    val debugBuild: Boolean,
) {
    var releaseJob: Job? = null
    var unlockJob: Job? = null

    /** Restores the debugging restriction (unless this is a debug build) and clears its release. */
    suspend fun applyDebugPolicy() {
        // Debug builds skip re-adding the restriction, but the release and saved instant are still
        // cleared.
        if (!debugBuild) {
            if (settings.prefs.debugLockArmed.first()) {
                lockManager.addRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES)
            }
        }
        store.debuggingRelease.value = null
        settings.saveInstant(null)
    }

    fun exitMaintenance() {
        store.maintenanceMode.value = false
        NamedCoroutines.launch(scope, "Maintenance", EmptyCoroutineContext) {
            ReleaseAllTask(this@SupervisorLockController).run()
        }
        // When keepSystemHome is true, the persistent home stays unset.
        if (!store.keepSystemHome.value) {
            lockManager.setPersistentHome(homeComponent)
        }
        store.emitEvent()
    }

    fun enterMaintenance(extra: Set<String>) {
        store.maintenanceMode.value = true
        NamedCoroutines.launch(scope, "Maintenance", EmptyCoroutineContext) {
            ReplayPrefsTask(this@SupervisorLockController).run()
        }
        // Every managed app, the pinned packages and the caller's extras are unhidden and unsuspended.
        val packages = store.descriptor.value.apps.map { it.pkg }.toSet() +
            store.pinnedPackages.value + extra
        for (packageName in packages) {
            lockManager.setHidden(packageName, false)
        }
        lockManager.setSuspended(packages, false)
        lockManager.setPersistentHome(null)
        store.emitEvent()
    }

    companion object {
        val MAINTENANCE_INTERVAL: Duration = Duration.ofMinutes(15L)
        val HOURLY_INTERVAL: Duration = Duration.ofHours(1L)
    }
}
