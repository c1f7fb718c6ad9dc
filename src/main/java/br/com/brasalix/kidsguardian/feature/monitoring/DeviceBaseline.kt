/*
 * Hardens a device on which this app is Device Owner, and runs that work on the IO dispatcher when
 * started as a change listener. applyBaseline builds a RestrictionPolicy through readDeviceInfo.
 * It then pushes that policy's restrictions, package protections, time settings, accessibility
 * permission, support message and lock-screen info through the policy's gateway. Restrictions
 * currently excused in the store are left out, both when applying and when reporting what is
 * missing. The optional setters catch their own failures, so one rejected policy does not stop the
 * rest.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import java.time.Instant
import kotlinx.coroutines.flow.first
import logging.LogFormat
import policy.DpmApi30
import app.guardian.policy.DpmGateway
import app.guardian.policy.RestrictionPolicy
import kotlinx.coroutines.CoroutineScope
import app.settings.WallpaperRepository
import app.install.ScreenViewModel
import app.install.ChangeListener
import util.ScopeUtils
import app.install.NamedCoroutines
import kotlinx.coroutines.Dispatchers

/**
 * Applies the device hardening baseline: user restrictions, uninstall and user-control
 * protection for this app and the kids app, time settings, permitted accessibility services
 * and the short support message.
 */
class DeviceBaseline(
    val context: Context,
    val gateway: DpmGateway,
    val store: ScreenViewModel,
    val prefs: WallpaperRepository,
) : ChangeListener, RestrictionChecker {

    /**
     * The Boolean result of applyBaseline is dropped here, so a skipped baseline shows only in the
     * log.
     */
    override fun start(scope: CoroutineScope) {
        NamedCoroutines.launch(scope, "Baseline", Dispatchers.IO) {
            applyBaseline()
        }
    }

    /**
     * Returns false without changing anything when the app is not Device Owner, and true once
     * every step has been attempted.
     */
    suspend fun applyBaseline(): Boolean {
        if (!gateway.isDeviceOwner()) {
            Log.w("Guardian.Baseline", LogFormat.format("not Device Owner; baseline skipped"), null)
            return false
        }
        // Suspends until the preference flow emits its first value; every later device call goes
        // through policy.gateway, not the constructor's gateway.
        val policy = readDeviceInfo()
        val dpm = policy.gateway

        // Apply the desired restrictions, taken against the currently excused set.
        val instant = Instant.now()
        // The excused set is read once for the whole pass. Example: with desired {a, b, c} and c
        // excused, only a and b are added.
        val excused = ScopeUtils.excusedSince(store, instant)
        val iterator = (policy.restrictions - excused).iterator()
        while (iterator.hasNext()) {
            dpm.addRestriction(iterator.next())
        }

        // Block uninstall and user control of this app and the kids app.
        val ownPkg = policy.ownPkg
        val kidsPkg = policy.kidsPkg
        // The same two packages get uninstall blocking one at a time and user-control disabling as
        // a single list.
        val packages = listOf(ownPkg, kidsPkg)
        val packageIterator = packages.iterator()
        while (packageIterator.hasNext()) {
            val packageName = packageIterator.next()
            dpm.setUninstallBlocked(packageName, true)
        }
        dpm.setUserControlDisabled(listOf(ownPkg, kidsPkg))

        dpm.setAutoTime()

        // Best-effort policies: a rejected setter is logged and never aborts the baseline.
        // Auto time zone needs API 30+.
        if (!dpm.isDeviceOwner()) {
            Log.w("Guardian.DpmGateway", LogFormat.format("setAutoTimeZone ignored: not Device Owner"), null)
        } else {
            try {
                // Build.VERSION_CODES.R is API 30; older devices only log a message and skip this
                // setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    DpmApi30.setAutoTimeZone(dpm.policyManager, dpm.adminComponent)
                } else {
                    Log.i(
                        "Guardian.DpmGateway",
                        LogFormat.format("setAutoTimeZoneEnabled needs API 30+; skipped"),
                    )
                }
            } catch (e: SecurityException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("setAutoTimeZone failed"), e)
            } catch (e: RuntimeException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("setAutoTimeZone failed"), e)
            }
        }
        // Only this app's package is passed to the gateway as permitted for accessibility
        // services.
        dpm.setPermittedAccessibilityServices(listOf(ownPkg))
        if (!dpm.isDeviceOwner()) {
            Log.w("Guardian.DpmGateway", LogFormat.format("setSupportMessage ignored: not Device Owner"), null)
        } else {
            try {
                dpm.policyManager.setShortSupportMessage(dpm.adminComponent, "Bloqueado pelos seus pais. Pe\u00e7a no app Kids.")
            } catch (e: SecurityException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("setSupportMessage failed"), e)
            } catch (e: RuntimeException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("setSupportMessage failed"), e)
            }
        }
        // Runs after the best-effort setters; true is returned whether or not those setters
        // succeeded.
        dpm.setLockScreenInfo()
        return true
    }

    /** The desired restrictions, folded with the gateway's active restrictions and the
     * currently excused ones. */
    suspend fun collectExcusedSet(): Set<String> {
        val policy = readDeviceInfo()
        // Example: with desired {a, b, c}, active {a} and excused {c}, the result is {b}, the
        // restrictions still to apply.
        val set = policy.restrictions - gateway.getActiveRestrictions()
        return set - ScopeUtils.excusedSince(store, Instant.now())
    }

    /**
     * Missing means exactly that difference, so an excused or already active restriction never
     * counts as missing.
     */
    override suspend fun missingRestrictions(): Set<String> = collectExcusedSet()

    suspend fun readDeviceInfo(): RestrictionPolicy {
        // A nonzero FLAG_DEBUGGABLE bit in the application flags marks a debuggable build of this
        // app.
        val isDebuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val ownPkg = context.packageName
        val kidsPkg = "com.example.kidsapp"
        // Only the first emitted value is used; a later change of the preference takes effect on
        // the next call.
        val policyFlag = prefs.debugLockArmed.first()
        return RestrictionPolicy(gateway, isDebuggable, ownPkg, kidsPkg, policyFlag)
    }
}
