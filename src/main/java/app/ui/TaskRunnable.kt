/*
 * Bundles four unrelated tasks into one callable object whose kind value picks the branch and how
 * the three untyped fields are cast. Kind 0 runs a callback, then passes an AppInfo to a second
 * one. Kind 1 downloads a file over HTTPS and returns its SHA-256. Kind 2 routes navigation by
 * device-owner status, and any other kind builds an enforcement log entry.
 */
package app.ui

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.util.Log
import androidx.navigation.NavController
import app.blocking.HiddenBlock
import app.blocking.JalreZo as NoBlock
import app.blocking.TemporaryBlock
import app.blocking.UsageEvent
import br.com.brasalix.kidsguardian.feature.monitoring.EnforcementLogDto
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor
import app.install2.RemoteInstaller
import app.install2.client
import app.blocking.id
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import logging.LogFormat
import okhttp3.Request
import app.permission.PermissionChecker
import jalrezo.ApkTooLargeException
import jalrezo.InstallUtils
import util.enforceDeviceOwnerForDevkit

class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : () -> Any? {

    /**
     * Stores labelFor as second and the event as third and maps to kind 3, which takes the else
     * branch. The monitor is kept in first, which that branch does not read.
     */
    constructor(monitor: ViolationMonitor, event: UsageEvent, labelFor: (String) -> String) :
        this(monitor, labelFor, event, 3)

    /**
     * Returns Unit for kinds 0 and 2, a hex String for kind 1 and an EnforcementLogDto otherwise.
     * A field of the wrong type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (first as () -> Any?)()
            (second as (AppInfo) -> Any?)(third as AppInfo)
            Unit
        }
        1 -> {
            // Streams the APK into the file while hashing it; returns the SHA-256 as hex.
            val file = third as File
            val installer = first as RemoteInstaller
            val url = second as String
            // A non-null result from validateUrl is used as the message of the thrown IOException.
            InstallUtils.validateUrl(url)?.let { throw IOException(it) }
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val request =
                Request.Builder()
                    .url(url)
                    .build()
            installer.client.newCall(request).execute().use { resp ->
                if (!resp.request.url.isHttps) throw IOException("redirecionado para http")
                if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                val body = resp.body ?: throw IOException("resposta vazia")
                // contentLength is -1 when the size is unknown, so this check passes and the
                // running total in the loop enforces the limit instead.
                if (body.contentLength() > 209_715_200L) {
                    throw ApkTooLargeException(209_715_200L)
                }
                body.byteStream().use { input ->
                    FileOutputStream(file).use { out ->
                        val buffer = ByteArray(65536)
                        var total = 0L
                        var read: Int
                        while (input.read(buffer).also { read = it } != -1) {
                            total += read
                            // The check runs before the chunk is hashed or written, so the
                            // oversize chunk reaches neither the digest nor the file.
                            if (total > 209_715_200L) throw ApkTooLargeException(209_715_200L)
                            messageDigest.update(buffer, 0, read)
                            out.write(buffer, 0, read)
                        }
                    }
                }
            }
            if (file.length() == 0L) throw IOException("arquivo vazio")
            Log.i("Guardian.JalreZo", LogFormat.format("downloaded ${file.name} (${file.length()} bytes)"))
            // Each of the 32 digest bytes becomes two lowercase hex digits, with negative bytes
            // shown unsigned (-1 becomes ff), giving 64 characters.
            messageDigest.digest().joinToString("") { "%02x".format(it) }
        }
        2 -> {
            (first as Context).enforceDeviceOwnerForDevkit()
            val dpm = first.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            // Goes to "status" only when this package is device owner and no permissions are
            // missing. popUpTo(0) inclusive clears the back stack so Back cannot return to the
            // previous screen.
            val next =
                if (dpm.isDeviceOwnerApp(first.packageName) && (second as PermissionChecker).missingPermissions().isEmpty()) {
                    "status"
                } else {
                    "wizard"
                }
            (third as NavController).navigate(next) { popUpTo(0) { inclusive = true } }
            Unit
        }
        else -> {
            // Builds the enforcement log entry for a usage excess.
            val event = third as UsageEvent
            val label = (second as (String) -> String)(event.packageName)
            val packageName = event.packageName
            // The package name "*" marks the all-apps screen-time total, which gets a fixed label
            // instead of labelFor's result.
            val appLabel = if (packageName == "*") "Tempo de tela (todos os apps)" else label
            val entryPath = event.entryPath
            // A HiddenBlock always maps to "hidden:app_blocked", while a TemporaryBlock takes its
            // reason name in lowercase.
            val targetState =
                when (val state = event.targetState) {
                    null -> null
                    NoBlock -> "normal"
                    is HiddenBlock -> "hidden:" + "APP_BLOCKED".lowercase(Locale.ROOT)
                    is TemporaryBlock -> "temporary_block:" + state.reason.name.lowercase(Locale.ROOT)
                    else -> state.toString()
                }
            // entryPath is cut to 30 characters in its own field but kept whole in the details
            // map. event.day supplies both timestamps.
            EnforcementLogDto(
                packageName,
                appLabel,
                "violation",
                event.policy.id,
                entryPath?.take(30),
                ViolationMonitor.formatTimestamp(event.day),
                mapOf(
                    "excessStart" to ViolationMonitor.formatTimestamp(event.day),
                    "excessSeconds" to event.excess.seconds,
                    "targetState" to targetState,
                    "entryPath" to entryPath,
                    "budgetUsedSeconds" to event.usedToday.seconds,
                    "budgetLimitSeconds" to event.budgetLimit?.seconds,
                ),
            )
        }
    }
}
