/*
 * Turns every LauncherApps package event into one call to refreshAction, without reading the
 * package names, the user or the replacing flag.
 */
package app.install

import android.content.pm.LauncherApps
import android.os.UserHandle

/**
 * Callback de pacotes: não inspeciona a mudança; todo evento apenas
 * redispara [refreshAction].
 */
class PackageChangeCallback(
    private val refreshAction: () -> Unit,
) : LauncherApps.Callback() {
    override fun onPackageAdded(packageName: String, user: UserHandle) = refreshAction()
    override fun onPackageRemoved(packageName: String, user: UserHandle) = refreshAction()
    override fun onPackageChanged(packageName: String, user: UserHandle) = refreshAction()
    /**
     * Batch events run refreshAction once, however many package names they carry.
     */
    override fun onPackagesUnavailable(packageNames: Array<String>, user: UserHandle, replacing: Boolean) = refreshAction()
    override fun onPackagesAvailable(packageNames: Array<String>, user: UserHandle, replacing: Boolean) = refreshAction()
    override fun onPackagesSuspended(packageNames: Array<String>, user: UserHandle) = refreshAction()
    override fun onPackagesUnsuspended(packageNames: Array<String>, user: UserHandle) = refreshAction()
}
