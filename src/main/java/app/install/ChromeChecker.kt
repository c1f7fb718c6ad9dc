/*
 * Checks whether the Chrome package is present, installed and enabled, and treats an unknown
 * package as false.
 */
package app.install

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * Reports whether Chrome is installed and enabled.
 */
internal class ChromeChecker(
    private val context: Context,
) {
    fun isChromeEnabled(): Boolean =
        try {
            // MATCH_UNINSTALLED_PACKAGES can also return packages that are uninstalled but kept,
            // so FLAG_INSTALLED is checked next.
            context.packageManager.getApplicationInfo("com.android.chrome", PackageManager.MATCH_UNINSTALLED_PACKAGES).let {
                it.flags and ApplicationInfo.FLAG_INSTALLED != 0 && it.enabled
            }
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
}
