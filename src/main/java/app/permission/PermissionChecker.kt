/*
 * Asks Android system services whether this app holds six special permissions and turns each
 * answer into GRANTED or DENIED. missingPermissions narrows the list to overlay, usage stats and
 * accessibility. The public properties rerun the same checks for a status screen and add a
 * device-owner check that is not part of the map. No result is cached, so every call queries the
 * system again.
 */
package app.permission

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat

class PermissionChecker(private val context: Context) {

    fun permissionStates(): Map<SpecialPermission, PermissionStatus> {
        val overlay = Settings.canDrawOverlays(context).toState()
        val usage = isUsageAccessGranted().toState()
        val accessibility = isAccessibilityServiceEnabled().toState()

        val deviceAdmin = isDeviceAdminActive().toState()
        val battery = isIgnoringBatteryOptimizations().toState()
        val notifications = isNotificationPermissionGranted().toState()

        return listOf(
            SpecialPermission.OVERLAY to overlay,
            SpecialPermission.USAGE_STATS to usage,
            SpecialPermission.ACCESSIBILITY to accessibility,
            SpecialPermission.DEVICE_ADMIN to deviceAdmin,
            SpecialPermission.BATTERY_OPTIMIZATION to battery,
            SpecialPermission.POST_NOTIFICATIONS to notifications,
        ).toMap()
    }

    /**
     * permissionStates runs once for each of the three entries, so one call performs all six
     * checks three times.
     */
    fun missingPermissions(): List<SpecialPermission> {
        return listOf(
            SpecialPermission.OVERLAY,
            SpecialPermission.USAGE_STATS,
            SpecialPermission.ACCESSIBILITY,
        ).filter { permissionStates()[it] != PermissionStatus.GRANTED }
    }

    private fun isUsageAccessGranted(): Boolean {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // From API 29 the non-deprecated unsafeCheckOpNoThrow is used. Any mode other than
        // MODE_ALLOWED, MODE_DEFAULT included, counts as not granted.
        val mode = if (Build.VERSION.SDK_INT >= 29) {
            manager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    private fun isAccessibilityServiceEnabled(): Boolean {
        val enabled = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ) ?: ""
        // The setting lists enabled services as component names of the form package/class. A null
        // setting becomes empty and yields false.
        return enabled.contains(context.packageName + "/", ignoreCase = true)
    }

    private fun isDeviceAdminActive(): Boolean {
        val policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // A null activeAdmins, meaning no admins are active, yields false through the == true
        // comparison.
        return policyManager.activeAdmins?.any { it.packageName == context.packageName } == true
    }

    private fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    // Runtime notification permission exists only from API 33; before that it is implicitly granted.
    private fun isNotificationPermissionGranted(): Boolean {
        return Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    /** The same checks as properties, for the status screen. */
    val isDeviceAdminActive: Boolean @JvmName("deviceAdminActive") get() = isDeviceAdminActive()
    /**
     * Without JvmName, these getters would compile to the same JVM signatures as the private
     * functions of the same names and clash.
     */
    val isAccessibilityServiceEnabled: Boolean @JvmName("accessibilityServiceEnabled") get() = isAccessibilityServiceEnabled()
    val hasOverlayPermission: Boolean get() = Settings.canDrawOverlays(context)
    val hasNotificationPermission: Boolean get() = isNotificationPermissionGranted()
    /**
     * Unlike the other checks, device-owner status appears only here and is absent from
     * permissionStates.
     */
    val isDeviceOwnerActive: Boolean
        get() = (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).isDeviceOwnerApp(context.packageName)

    private fun Boolean.toState(): PermissionStatus =
        if (this) PermissionStatus.GRANTED else PermissionStatus.DENIED

}
