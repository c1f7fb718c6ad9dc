/*
 * Builds the list of apps the current user can launch, together with a set of package names
 * treated as essential. loadEssentialApps merges three sources into one map keyed by package, and
 * the first source to name a package wins: launcher activities, then hidden apps that still have a
 * launcher activity, then store.managedHidden. buildEssentialSet joins fixed names with packages
 * resolved through resolver for contacts, alarms, home and the MIUI security center. Each
 * resolution step is wrapped on its own, so one failure leaves the others' results in place.
 */
package app.install

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import android.provider.AlarmClock
import android.util.Log
import app.blocking.AppDescriptor
import app.blocking.InstalledApp
import app.guardian.policy.DpmGateway
import logging.LogFormat
import java.time.Instant

/**
 * Monta o inventário de apps lançáveis do usuário atual, incluindo os
 * pacotes para os quais [DpmGateway.isApplicationHidden] é verdadeiro e os
 * de [ScreenViewModel.managedHidden], junto com o conjunto de pacotes
 * essenciais ([buildEssentialSet]).
 */
class AppInventoryLoader(
    context: Context,
    private val gateway: DpmGateway,
    private val resolver: EssentialPackageResolver,
    private val store: ScreenViewModel,
) {
    /** The essential-package helper, under the name the allow check reads it. */
    val allowedApps get() = resolver

    private val packageManager: PackageManager = context.packageManager
    /**
     * The non-null assertion makes construction throw if the system returns no LauncherApps
     * service.
     */
    val launcherApps: LauncherApps =
        context.getSystemService(LauncherApps::class.java)!!

    var listener: PackageChangeCallback? = null

    /**
     * MATCH_UNINSTALLED_PACKAGES lets the lookup also find packages that are uninstalled but keep
     * their data; an unknown package gives null rather than an exception.
     */
    private fun readFirstInstall(pkg: String): Instant? =
        try {
            Instant.ofEpochMilli(
                packageManager.getPackageInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES).firstInstallTime,
            )
        } catch (ignored: PackageManager.NameNotFoundException) {
            null
        }

    /**
     * Lê os apps lançáveis (sem repetir pacotes) e devolve-os com o
     * conjunto de pacotes essenciais ([buildEssentialSet]).
     */
    fun loadEssentialApps(): AppDescriptor {
        val seen = mutableMapOf<String, InstalledApp>()
        val myUser = Process.myUserHandle()

        for (activity in launcherApps.getActivityList(null, myUser)) {
            val appInfo = activity.applicationInfo
            val pkg = appInfo.packageName
            // A package with several launcher activities is listed once, using the label of its
            // first activity.
            if (seen[pkg] != null) continue
            // The infix and binds tighter than !=, so this is (flags and FLAG_SYSTEM) != 0; for
            // example, flags 0x81 masked with 0x1 gives 1, so the app counts as a system app.
            val isSystem = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
            seen[pkg] = InstalledApp(
                pkg = pkg,
                label = activity.label.toString(),
                isSystem = isSystem,
                firstInstalledAt = readFirstInstall(pkg),
            )
        }

        // Apps que não aparecem em getActivityList mas têm atividade de launcher.
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Apps that the gateway reports as hidden are added only if they still declare a launcher
        // activity.
        val hiddenApps = packageManager
            .getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
            .filter { gateway.isApplicationHidden(it.packageName) }
            .filter {
                // setPackage changes the one shared intent, but each query sets it again first, so
                // no earlier package carries over.
                packageManager.queryIntentActivities(
                    launcherIntent.setPackage(it.packageName),
                    PackageManager.MATCH_UNINSTALLED_PACKAGES,
                ).isNotEmpty()
            }
        for (appInfo in hiddenApps) {
            val pkg = appInfo.packageName
            if (seen[pkg] != null) continue
            seen[pkg] = InstalledApp(
                pkg = pkg,
                label = appInfo.loadLabel(packageManager).toString(),
                isSystem = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                firstInstalledAt = readFirstInstall(pkg),
            )
        }

        // Packages here are added even when no app info can be found: the label falls back to the
        // package name, and isSystem is always false.
        for (pkg in store.managedHidden.value) {
            if (seen[pkg] != null) continue
            val label = try {
                packageManager.getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES)
                    .loadLabel(packageManager).toString()
            } catch (ignored: PackageManager.NameNotFoundException) {
                pkg
            }
            seen[pkg] = InstalledApp(
                pkg = pkg,
                label = label,
                isSystem = false,
                firstInstalledAt = readFirstInstall(pkg),
            )
        }

        // mutableMapOf keeps insertion order, so launcher entries come first, then hidden ones,
        // then managed ones.
        val installed = seen.values.toList()
        // The essential set is resolved again on every load, not cached.
        return AppDescriptor(installed, buildEssentialSet())
    }

    /** Whether [pkg] is still in the essential set as resolved now. */
    fun stillEssential(pkg: String): Boolean = pkg in buildEssentialSet()

    /**
     * Monta o conjunto de pacotes essenciais: este app, os pacotes fixos e
     * configurados, e os apps de contatos, alarme, tela inicial e a central
     * de segurança MIUI. Cada passo de resolução que falhar é apenas logado.
     */
    private fun buildEssentialSet(): Set<String> = buildSet {
        // All lookups below use the resolver's context, not the one passed to this class.
        val context = resolver.context
        add(context.packageName)
        add("com.example.childapp")
        addAll(EssentialPackageResolver.SYSTEM_PACKAGES)
        addAll(resolver.getEssentialPackages())

        val contactsIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CONTACTS)
        // The default contacts handler is used alone only when trusted for "contacts". Otherwise
        // findPackagesForIntent decides, even if a default exists.
        val contactsApps: List<String>? = try {
            val pkg = context.packageManager
                .resolveActivity(contactsIntent, PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo?.packageName
            // The default contacts handler is used on its own only if acceptCandidate approves it;
            // otherwise every package from findPackagesForIntent is used.
            if (pkg != null && resolver.acceptCandidate(pkg, "contacts")) {
                listOf(pkg)
            } else {
                resolver.findPackagesForIntent(contactsIntent, "contacts")
            }
        } catch (e: RuntimeException) {
            Log.w("Guardian.Essentials", LogFormat.format("resolution step failed"), e)
            // null means this step adds nothing; the steps after it still run.
            null
        }
        if (contactsApps != null) addAll(contactsApps)

        val showAlarmApps: Set<String>? = try {
            val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
            val pkg = context.packageManager
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo?.packageName
            ((if (pkg != null && resolver.acceptCandidate(pkg, "alarm")) listOf(pkg) else emptyList()) + resolver.findPackagesForIntent(intent, "alarm")).toSet()
        } catch (e: RuntimeException) {
            Log.w("Guardian.Essentials", LogFormat.format("resolution step failed"), e)
            null
        }
        if (showAlarmApps != null) addAll(showAlarmApps)

        // This is the same default-plus-search union, but for the set-alarm action.
        val setAlarmApps: Set<String>? = try {
            val intent = Intent(AlarmClock.ACTION_SET_ALARM)
            val pkg = context.packageManager
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo?.packageName
            ((if (pkg != null && resolver.acceptCandidate(pkg, "alarm")) listOf(pkg) else emptyList()) + resolver.findPackagesForIntent(intent, "alarm")).toSet()
        } catch (e: RuntimeException) {
            Log.w("Guardian.Essentials", LogFormat.format("resolution step failed"), e)
            null
        }
        if (setAlarmApps != null) addAll(setAlarmApps)

        val homeApps: List<String>? = try {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            // Home apps come only from findPackagesForIntent; there is no default-handler lookup.
            resolver.findPackagesForIntent(intent, "home")
        } catch (e: RuntimeException) {
            Log.w("Guardian.Essentials", LogFormat.format("resolution step failed"), e)
            null
        }
        if (homeApps != null) addAll(homeApps)

        val securityCenter: String? = try {
            val pkg = "com.miui.securitycenter"
            val installed = try {
                // With flags 0 this lookup finds only installed packages; NameNotFoundException is
                // caught right here, so a missing package is not logged.
                context.packageManager.getPackageInfo(pkg, 0)
                true
            } catch (ignored: PackageManager.NameNotFoundException) {
                false
            }
            // The package is added only if it is installed and acceptCandidate approves it for
            // "miui".
            if (installed && resolver.acceptCandidate(pkg, "miui")) pkg else null
        } catch (e: RuntimeException) {
            Log.w("Guardian.Essentials", LogFormat.format("resolution step failed"), e)
            null
        }
        if (securityCenter != null) add(securityCenter)
    }
}
