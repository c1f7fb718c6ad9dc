/*
 * Reads aggregated usage stats into usageFlow first, then builds the pinned list from the default
 * dialer, the default SMS app, the camera handler and a fixed package name. The pinned list is
 * deduplicated, resolved to installed apps with their labels, and published to pinnedAppsFlow.
 * Both flows are always assigned, even when every lookup fails.
 */
package app.ui

import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.provider.Telephony
import android.telecom.TelecomManager
import android.util.Log
import app.blocking.InstalledApp
import logging.LogFormat
import java.time.Duration
import java.time.Instant

/**
 * Publishes each package's foreground time over the seven days before now, then the pinned apps.
 * Failed lookups give empty or skipped entries, not exceptions.
 */
internal suspend fun mostUsedAppsCoroutine(
    model: GuardianViewModel,
    now: Instant,
) {
    val context = model.deviceInfo.context
    val stats =
        try {
            val usageManager = context.getSystemService(UsageStatsManager::class.java)
            // getSystemService can return null, which gives an empty map rather than an error.
            if (usageManager == null) {
                emptyMap()
            } else {
                // For example, a now of 1,000,000,000 ms gives a start of 1,000,000,000 −
                // 604,800,000 = 395,200,000 ms.
                val start = now.minus(Duration.ofDays(7))
                // The result is keyed by package name, with stats merged across the interval.
                val rawStats = usageManager.queryAndAggregateUsageStats(
                    start.toEpochMilli(),
                    now.toEpochMilli(),
                )
                // Foreground milliseconds become a Duration, so 90,000 ms reads as 90 seconds.
                rawStats.mapValues { (_, stat) -> Duration.ofMillis(stat.totalTimeInForeground) }
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
            // This null falls through to the elvis below, giving the same empty map as a missing
            // manager.
            null
        } catch (error: Exception) {
            Log.w("Guardian.MostUsed", LogFormat.format("usage failed"), error)
            null
        } ?: emptyMap()
    model.usageFlow.value = stats
    // listOfNotNull drops failed lookups, and distinct keeps the first copy when the dialer and
    // SMS roles share one package. Order stays dialer, SMS, camera, fixed package.
    val always = listOfNotNull(
        try {
            context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage
        } catch (ignored: PackageManager.NameNotFoundException) {
            null
        } catch (error: Exception) {
            Log.w("Guardian.MostUsed", LogFormat.format("dialer failed"), error)
            null
        },
        try {
            Telephony.Sms.getDefaultSmsPackage(context)
        } catch (ignored: PackageManager.NameNotFoundException) {
            null
        } catch (error: Exception) {
            Log.w("Guardian.MostUsed", LogFormat.format("sms failed"), error)
            null
        },
        try {
            // With MATCH_DEFAULT_ONLY, only activities in the default category match; no match
            // yields null.
            context.packageManager
                .resolveActivity(
                    Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
                    PackageManager.MATCH_DEFAULT_ONLY,
                )
                ?.activityInfo
                ?.packageName
        } catch (ignored: PackageManager.NameNotFoundException) {
            null
        } catch (error: Exception) {
            Log.w("Guardian.MostUsed", LogFormat.format("camera failed"), error)
            null
        },
        "com.example.kidsapp",
    ).distinct()
    // Packages that are not installed throw NameNotFoundException, become null and are skipped, so
    // the fixed package appears only when it is present.
    val onTop = always.mapNotNull { pkg ->
        try {
            context.packageManager.getApplicationInfo(pkg, 0)
        } catch (ignored: PackageManager.NameNotFoundException) {
            null
        } catch (error: Exception) {
            Log.w("Guardian.MostUsed", LogFormat.format("label failed"), error)
            null
        }?.let { info ->
            InstalledApp(
                pkg,
                context.packageManager.getApplicationLabel(info).toString(),
                false,
                null,
            )
        }
    }
    model.pinnedAppsFlow.value = onTop
}
