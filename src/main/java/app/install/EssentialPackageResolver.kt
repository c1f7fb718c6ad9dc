/*
 * Gathers the default dialer, SMS app and input method into a set of package names. Each lookup
 * that throws a RuntimeException is logged and becomes null, so one failure does not drop the
 * others. Candidates from intent queries are kept only if PackageManager reports them as installed
 * and flagged as system or updated system apps.
 */
package app.install

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.provider.Telephony
import android.telecom.TelecomManager
import android.util.Log
import logging.LogFormat

class EssentialPackageResolver(val context: Context) {

    fun getEssentialPackages(): Set<String> {
        val dialer = try {
            context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage
        } catch (e: RuntimeException) {
            Log.w(TAG, LogFormat.format("resolution step failed"), e)
            null
        }

        val sms = try {
            Telephony.Sms.getDefaultSmsPackage(context)
        } catch (e: RuntimeException) {
            Log.w(TAG, LogFormat.format("resolution step failed"), e)
            null
        }

        val keyboard = try {
            val flat = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.DEFAULT_INPUT_METHOD
            )
            // The setting holds a flattened component name of the form package/class, and only its
            // package part is kept; a null or unparsable value gives null.
            flat?.let { ComponentName.unflattenFromString(it)?.packageName }
        } catch (e: RuntimeException) {
            Log.w(TAG, LogFormat.format("resolution step failed"), e)
            null
        }

        // Failed lookups drop out, and toSet merges an app that fills two roles into one entry.
        return listOfNotNull(dialer, sms, keyboard).toSet()
    }

    fun acceptCandidate(packageName: String, source: String): Boolean {
        if (isSystemApp(packageName)) return true
        Log.d(TAG, LogFormat.format("rejected non-system $source candidate $packageName"))
        return false
    }

    fun isSystemApp(packageName: String): Boolean {
        return try {
            val flags = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.MATCH_UNINSTALLED_PACKAGES
            ).flags
            (flags and ApplicationInfo.FLAG_INSTALLED) != 0 &&
                (flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
        } catch (_: PackageManager.NameNotFoundException) {
            // An unknown package counts as not a system app instead of raising an error.
            false
        }
    }

    fun findPackagesForIntent(intent: Intent, source: String): List<String> {
        // Every resolved activity is mapped to its package with no dedupe, so a package with
        // several matching activities appears several times, and each rejection is logged.
        return context.packageManager.queryIntentActivities(intent, 0)
            .map { it.activityInfo.packageName }
            .filter { acceptCandidate(it, source) }
    }

    companion object {
        private const val TAG = "Guardian.Essentials"

        val SYSTEM_PACKAGES = setOf(
            "com.android.systemui",
            "com.google.android.gms",
            "com.android.settings"
        )
    }
}
