package app.guardian.policy

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import logging.LogFormat

/**
 * Wraps DevicePolicyManager calls. Policy changes are ignored with a warning
 * unless Kids Guardian is Device Owner; SecurityException/RuntimeException from
 * the policy manager are logged, never rethrown.
 */
class DpmGateway(val context: Context) {
    val policyManager =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    /**
     * The receiver class name is fixed while the package comes from the context.
     */
    val adminComponent = ComponentName(context.packageName, "br.com.brasalix.kidsguardian.receiver.AdminReceiver")
    /**
     * Per instance, so the API 30 notice is logged at most once for each gateway.
     */
    private var warnedApi30 = false

    /** True only when Kids Guardian is the device owner. */
    fun isDeviceOwner() = policyManager.isDeviceOwnerApp(context.packageName)

    /** Currently-set user restrictions for this device owner; empty when they cannot be read. */
    fun getActiveRestrictions(): Set<String> =
            try {
                val bundle = policyManager.getUserRestrictions(adminComponent)
                // Only keys whose value is true count as applied; a key that is present but false
                // is left out.
                bundle.keySet().filterTo(mutableSetOf()) { key -> bundle.getBoolean(key) }
            } catch (e: SecurityException) {
                // Only SecurityException is caught here, so other failures still reach the caller.
                emptySet()
            }

    /** Apply the user restriction [key]. No-op (with a warning) if not device owner. */
    fun addRestriction(key: String) {
        val action = "addRestriction($key)"
        // Ownership is checked on every call, so losing or gaining Device Owner takes effect at
        // once.
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("$action ignored: not Device Owner"), null)
            return
        }
        try {
            policyManager.addUserRestriction(adminComponent, key)
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
        }
    }

    /** Clear the user restriction [key]. No-op if not device owner. */
    fun clearRestriction(key: String) {
        val action = "clearRestriction($key)"
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("$action ignored: not Device Owner"), null)
            return
        }
        try {
            policyManager.clearUserRestriction(adminComponent, key)
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
        }
    }

    /** True when [pkg] is currently hidden. False when the check fails. */
    fun isApplicationHidden(pkg: String): Boolean {
        return try {
            policyManager.isApplicationHidden(adminComponent, pkg)
        } catch (e: RuntimeException) {
            // A failed check reads the same as a visible package.
            false
        }
    }

    /** Force automatic date and time. No-op if not owner. */
    fun setAutoTime() {
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setAutoTime ignored: not Device Owner"), null)
            return
        }
        try {
            // API 30 and later use setAutoTimeEnabled; older releases get setAutoTimeRequired
            // instead.
            if (Build.VERSION.SDK_INT >= 30) {
                policyManager.setAutoTimeEnabled(adminComponent, true)
            } else {
                policyManager.setAutoTimeRequired(adminComponent, true)
            }
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("setAutoTime failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("setAutoTime failed"), e)
        }
    }

    /** Set hidden and return the result. False if not device owner. */
    fun setHidden(
        pkg: String,
        hide: Boolean,
    ): Boolean {
        val action = "setHidden($pkg)"
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("$action ignored: not Device Owner"), null)
            return false
        }
        return try {
            policyManager.setApplicationHidden(adminComponent, pkg, hide)
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
            false
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
            false
        }
    }

    /** Clear the Device Owner lock screen info. No-op if not owner. */
    fun setLockScreenInfo() {
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setLockScreenInfo ignored: not Device Owner"), null)
            return
        }
        try {
            // Passing null removes any lock screen message.
            policyManager.setDeviceOwnerLockScreenInfo(adminComponent, null)
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("setLockScreenInfo failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("setLockScreenInfo failed"), e)
        }
    }

    /** Lock task packages (kiosk). No-op if not owner. */
    fun setLockTaskPackages(packages: Collection<String>) {
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setLockTaskPackages ignored: not Device Owner"), null)
            return
        }
        try {
            policyManager.setLockTaskPackages(adminComponent, packages.toTypedArray())
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("setLockTaskPackages failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("setLockTaskPackages failed"), e)
        }
    }

    /** Set the accessibility services the user may enable. No-op if not owner. */
    fun setPermittedAccessibilityServices(packages: List<String>?) {
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setPermittedAccessibilityServices ignored: not Device Owner"), null)
            return
        }
        try {
            policyManager.setPermittedAccessibilityServices(adminComponent, packages)
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("setPermittedAccessibilityServices failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("setPermittedAccessibilityServices failed"), e)
        }
    }

    /** Set the persistent HOME activity. Null clears this package's ones. No-op if not owner. */
    fun setPersistentHome(activity: ComponentName?) {
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setPersistentHome ignored: not Device Owner"), null)
            return
        }
        try {
            if (activity == null) {
                // This clears every persistent preferred activity set for this package, not only
                // HOME.
                policyManager.clearPackagePersistentPreferredActivities(adminComponent, context.packageName)
            } else {
                // The filter matches the HOME launch intent. CATEGORY_DEFAULT is included because
                // implicit intents resolve only to activities whose filter declares it.
                val filter = IntentFilter(Intent.ACTION_MAIN)
                filter.addCategory(Intent.CATEGORY_HOME)
                filter.addCategory(Intent.CATEGORY_DEFAULT)
                policyManager.addPersistentPreferredActivity(adminComponent, filter, activity)
            }
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("setPersistentHome failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("setPersistentHome failed"), e)
        }
    }

    /**
     * Suspend or unsuspend [packages]. Returns the packages that could not be
     * changed; all of [packages] when not owner or when the call fails.
     */
    fun setSuspended(
        packages: Set<String>,
        suspended: Boolean,
    ): Set<String> {
        // Starts as every package, so the not-owner and exception paths both report all of them as
        // unchanged.
        var result: Set<String> = packages
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setSuspended ignored: not Device Owner"), null)
        } else {
            try {
                val failed = policyManager.setPackagesSuspended(adminComponent, packages.toTypedArray(), suspended)
                // Replaced only when the call returns; a thrown exception leaves the full set.
                result = failed.toSet()
            } catch (e: SecurityException) {
                Log.e(TAG, LogFormat.format("setSuspended failed"), e)
            } catch (e: RuntimeException) {
                Log.e(TAG, LogFormat.format("setSuspended failed"), e)
            }
        }
        return result
    }

    /** Block or allow uninstalling [pkg]. No-op if not owner. */
    fun setUninstallBlocked(
        pkg: String,
        blocked: Boolean,
    ) {
        val action = "setUninstallBlocked($pkg)"
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("$action ignored: not Device Owner"), null)
            return
        }
        try {
            policyManager.setUninstallBlocked(adminComponent, pkg, blocked)
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("$action failed"), e)
        }
    }

    /** Set the packages the user may not control; skipped (logged once) below API 30. */
    fun setUserControlDisabled(packages: Collection<String>) {
        if (!isDeviceOwner()) {
            Log.w(TAG, LogFormat.format("setUserControlDisabled ignored: not Device Owner"), null)
            return
        }
        try {
            // Below API 30 nothing is applied; the caller is not told.
            if (Build.VERSION.SDK_INT >= 30) {
                policyManager.setUserControlDisabledPackages(adminComponent, packages.toList())
            } else if (!warnedApi30) {
                warnedApi30 = true
                Log.i(TAG, LogFormat.format("setUserControlDisabledPackages needs API 30+; skipped"))
            }
        } catch (e: SecurityException) {
            Log.e(TAG, LogFormat.format("setUserControlDisabled failed"), e)
        } catch (e: RuntimeException) {
            Log.e(TAG, LogFormat.format("setUserControlDisabled failed"), e)
        }
    }

    companion object {
        private const val TAG = "Guardian.DpmGateway"

        /** Builds a restrictions bundle from String, Int and String-array values. */
        @JvmStatic
        fun Map<String, Any>.toBundle() =
            Bundle().apply {
                for ((key, value) in this@toBundle) {
                    // Any other value type, such as Boolean or Long, throws
                    // IllegalArgumentException. An earlier failure leaves a partly filled bundle
                    // that is never returned.
                    when (value) {
                        is String -> putString(key, value)
                        is Int -> putInt(key, value)
                        is Array<*> -> {
                            // A non-String element, including null, makes the cast throw, and it
                            // is not caught here.
                            val stringArray = value.map { it as String }
                            putStringArray(key, stringArray.toTypedArray())
                        }
                        else -> throw IllegalArgumentException("unsupported restriction $key: ${value::class.java}")
                    }
                }
            }
    }
}
