/*
 * Runs one update check: it fetches the server's version document, picks which packages need a
 * newer build and installs them through SelfUpdater. The other package is handled first. This
 * app's own update is recorded with the time it was first seen, published as a pending update and
 * held back until the quiet hour of that day unless forced. Preferences keep that first-seen time
 * across runs and are cleared, along with downloaded files, once no update of this app is pending.
 */
package app.selfupdate

import android.app.admin.DevicePolicyManager
import android.util.Log
import app.install.PendingGuardianUpdate
import logging.LogFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import com.google.gson.JsonParser
import jalrezo.parseVersionInfo
import jalrezo.toAbsoluteUrl
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException

class SelfUpdateRunner(private val updater: SelfUpdater, private val forceInstall: Boolean) {

    suspend fun run(scope: CoroutineScope) {
        val url = toAbsoluteUrl("api/apps/version")
        val response = updater.fetchResponse(url)
        // use closes the response even when the body is missing; that case throws IOException and
        // ends the run before anything is installed.
        val json = response.use {
            val body = it.body ?: throw IOException("empty body for $url")
            body.string()
        }

        val versionJson = JsonParser.parseString(json).asJsonObject
        val remote = VersionInfo(
            guardian = parseVersionInfo(versionJson, "guardian"),
            kids = parseVersionInfo(versionJson, "kids"),
        )
        val guardianPkg = updater.context.packageName
        // An unknown local version of this app counts as 0, so any remote build is newer. An
        // absent kids app stays null and always becomes a target.
        val localGuardian = updater.getVersionCode(guardianPkg) ?: 0L
        val localKids = updater.getVersionCode("com.example.kidsapp")

        // without device owner nothing is updated
        val isDeviceOwner = runCatching {
            // Any failure here, including a null service, falls back to false and so to an empty
            // target list.
            val dpm = updater.context.getSystemService(DevicePolicyManager::class.java)
            dpm!!.isDeviceOwnerApp(updater.context.packageName)
        }.getOrDefault(false)
        val targets = if (!isDeviceOwner) {
            emptyList()
        } else {
            buildList {
                remote.kids?.takeIf { localKids == null || it.versionCode > localKids }
                    ?.let { add(UpdateTarget("com.example.kidsapp", "Kids App", it)) }
                remote.guardian?.takeIf {
                    // This app is a target only when its package name equals the fixed id and the
                    // remote build is strictly newer.
                    guardianPkg == "com.example.kidsguardian" &&
                        it.versionCode > localGuardian
                }
                    ?.let { add(UpdateTarget(guardianPkg, "Guardian", it)) }
            }
        }
        Log.i(
            "Guardian.SelfUpdate",
            LogFormat.format(
                "remote=$remote → ${targets.map { "${it.packageName}@${it.apk.versionCode}" }}"
            ),
        )

        // signature fingerprints of the installed app, handed to prepareApk
        val allowed =
            runCatching {
                // If this lookup throws, the set falls back to empty.
                updater.context.packageManager
                    .getPackageInfo(guardianPkg, ApkInspector.signingFlags)
                    .let { ApkInspector.signatureSha256s(it) }
            }
                .getOrDefault(emptySet())

        val guardianTarget = targets.firstOrNull { it.packageName == guardianPkg }
        // Every target except this app's own is handled here, matched by identity. Each one is
        // checked for cancellation and, if shouldAttempt allows, prepared and installed. A failure
        // is only logged, so the next target still runs.
        for (target in targets.filterNot { it === guardianTarget }) {
            scope.coroutineContext.ensureActive()
            if (updater.shouldAttempt(target, force = false)) {
                try {
                    updater.installApk(target, updater.prepareApk(target, allowed))
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine stops instead of the cancellation
                    // being logged as an install failure.
                    throw e
                } catch (
                    e: Exception
                ) {
                    Log.e("Guardian.SelfUpdate", LogFormat.format("self-update of ${target.packageName} failed"), e)
                }
            }
        }

        // this app updates itself last, not before the quiet hour of the day the update was first seen
        val prefs = updater.prefs
        val stateHolder = updater.state
        // With nothing pending for this app, the published pending state and the stored first-seen
        // keys are cleared.
        if (guardianTarget == null) {
            stateHolder.mutableState.value = null
            if (prefs.contains("guardian_version_code")) {
                prefs.edit()
                    .remove("guardian_version_code")
                    .remove("guardian_found_at")
                    .remove("tried_$guardianPkg")
                    .apply()
            }
            // no pending update of this app: its downloaded apks are deleted
            updater.updatesDir.listFiles()?.filter {
                it.name.startsWith("$guardianPkg-")
            }?.forEach { it.delete() }
            return
        }

        val now = Instant.now()
        val apk = guardianTarget.apk
        val versionCode = apk.versionCode
        var foundAt =
            if (prefs.getLong("guardian_version_code", -1) == versionCode) {
                Instant.ofEpochMilli(
                    prefs.getLong("guardian_found_at", now.toEpochMilli())
                )
            } else {
                prefs.edit()
                    .putLong("guardian_version_code", versionCode)
                    .putLong("guardian_found_at", now.toEpochMilli())
                    .apply()
                now
            }
        val zone = ZoneId.systemDefault()
        val quiet =
            foundAt.atZone(zone).toLocalDate().atTime(UpdateSchedule.quietStart).atZone(zone)
                .toInstant()
        // Moves the install time to the quiet hour of the first-seen day. Example: seen at 14:00
        // gives an install at 23:00 that day, while seen at 23:30 stays at 23:30.
        if (foundAt.isBefore(quiet)) foundAt = quiet
        stateHolder.mutableState.value =
            PendingGuardianUpdate(versionName = apk.versionName, installAt = foundAt)

        scope.coroutineContext.ensureActive()
        try {
            val apkFile = updater.prepareApk(guardianTarget, allowed)
            // The APK is prepared before the time check so it is ready when the hour arrives.
            // Before installAt, an unforced run stops here.
            if (!forceInstall && now.isBefore(foundAt)) return
            // force passes forceInstall through, whereas the other targets are always checked with
            // force false.
            if (updater.shouldAttempt(guardianTarget, force = forceInstall)) {
                updater.installApk(guardianTarget, apkFile)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("Guardian.SelfUpdate", LogFormat.format("self-update of ${guardianTarget.packageName} failed"), e)
        }
    }
}
