/*
 * Handles three broadcast actions that loosen or remove the device-owner controls of the parental
 * app. onReceive filters the action against releaseActions and calls goAsync so the broadcast
 * stays pending. It then launches ReleaseActionTask on an IO coroutine with the action, the
 * receiver, the context and the pending result. releaseAll, armDebugLock and unprovision hold the
 * policy work, and unprovision runs releaseAll first before removing the remaining policies.
 */
package br.com.brasalix.kidsguardian.receiver

import android.content.Context
import android.content.Intent
import android.os.UserManager
import android.util.Log
import app.guardian.policy.DpmGateway
import app.install.AppInventoryLoader
import app.install.SupervisorLock
import app.install.SupervisorLockController
import app.install.LogExceptionHandler as TaggedCoroutineContext
import logging.LogFormat
import app.receiver.tasks.HiltReleaseReceiver
import app.receiver.tasks.MaintenanceSetTask
import app.receiver.tasks.MaintenanceTask
import app.receiver.tasks.ReleaseActionTask
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class ReleaseReceiver : HiltReleaseReceiver() {

    @Inject lateinit var lockController: SupervisorLockController
    @Inject lateinit var catalog: AppInventoryLoader
    @Inject lateinit var prefs: WallpaperRepository
    @Inject lateinit var gw: DpmGateway

    @Inject
    lateinit var supervisorLock: SupervisorLock

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // A null action, or one outside releaseActions, ends the receive without doing any work.
        val action = intent.action ?: return
        if (action !in releaseActions) return
        // goAsync keeps the broadcast alive after onReceive returns. The pending result is passed
        // to the task, which has to finish it.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO + TaggedCoroutineContext("ReleaseReceiver"))
            .launch { ReleaseActionTask(action, this@ReleaseReceiver, context, pendingResult)() }
    }

    suspend fun releaseAll() {
        Log.w(TAG, LogFormat.format("release-all requested via adb"), null)
        // Reads only the first emitted value of the managed hidden-app set.
        val managed = prefs.managedHidden.first()
        val essential = catalog.loadEssentialApps().apps.map { it.pkg }
        // This is a set difference, so essential packages are never released even when managed:
        // for example, managed {a,b,c} minus essential {b} gives {a,c}.
        val releasable = managed - essential
        val unsuspendTask = MaintenanceSetTask(this, releasable)
        // Runs the unsuspend task on the main thread and suspends until it returns, so the
        // preference write comes after it.
        withContext(Dispatchers.Main) { unsuspendTask.invoke() }
        prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, "1")
        // Releases the supervisor lock first, then empties the lock task package list.
        supervisorLock.release("adb", null)
        gw.setLockTaskPackages(emptySet())
    }

    suspend fun armDebugLock(context: Context) {
        // aplica no_debugging_features só se o app não é debugável e não há arm ativo
        Log.w(TAG, LogFormat.format("debug lock armed via adb"), null)
        prefs.writeKey(PreferenceKeys.DEBUG_LOCK_ARMED_KEY, "1")
        // Nonzero only when the FLAG_DEBUGGABLE bit is set in the application flags.
        val isDebuggable = (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val expiresRaw = prefs.usbDebugUntil.first()
        // A missing or unparsable timestamp becomes null instead of throwing.
        val expiresAt = expiresRaw?.let { runCatching { Instant.parse(it) }.getOrNull() }
        // Null counts as expired, and so does a time equal to now; only a future timestamp keeps
        // debugging available.
        val expired = expiresAt == null || !expiresAt.isAfter(Instant.now())
        // The armed key is written before this check, so it is stored even when the restriction is
        // skipped.
        if (!isDebuggable && gw.isDeviceOwner() && expired) {
            gw.addRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES)
        }
    }

    suspend fun unprovision(context: Context) {
        Log.w(TAG, LogFormat.format("unprovision requested via adb"), null)
        releaseAll()
        gw.setHidden("com.android.vending", false) // volta loja Android usuário
        // Clears each currently active restriction one at a time.
        gw.getActiveRestrictions().forEach { gw.clearRestriction(it) }
        // Limpa uninstallBlocked pras 2 apps
        listOf(context.packageName, "com.example.kidsapp").forEach { gw.setUninstallBlocked(it, false) }
        gw.setUserControlDisabled(emptySet())
        // Limpa whitelist de acessibilidade
        gw.setPermittedAccessibilityServices(null)
        gw.setLockScreenInfo()
        // clearDeviceOwner só quando o app ainda é Device Owner
        val cleared = if (gw.isDeviceOwner()) {
            // SecurityException and any other RuntimeException are both logged and reported as not
            // cleared, so unprovision itself does not throw here.
            try {
                gw.policyManager.clearDeviceOwnerApp(gw.context.packageName)
                true
            } catch (e: SecurityException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("clearDeviceOwner failed"), e)
                false
            } catch (e: RuntimeException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("clearDeviceOwner failed"), e)
                false
            }
        } else {
            Log.w("Guardian.DpmGateway", LogFormat.format("clearDeviceOwner ignored: not Device Owner"), null)
            false
        }
        // MaintenanceTask runs only after a successful clear, on the main thread.
        if (cleared) {
            Log.w(TAG, LogFormat.format("Device Owner cleared"), null)
            val maintenanceTask = MaintenanceTask(this)
            withContext(Dispatchers.Main) { maintenanceTask() }
        } else {
            Log.e(TAG, LogFormat.format("clearDeviceOwner refused"), null)
        }
    }

    companion object {
        private const val TAG = "Guardian.ReleaseReceiver"

        @JvmField
        val releaseActions =
            setOf(
                "com.example.kidsguardian.action.RELEASE_ALL",
                "com.example.kidsguardian.action.ARM_DEBUG_LOCK",
                "com.example.kidsguardian.action.UNPROVISION",
            )
    }
}
