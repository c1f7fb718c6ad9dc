package app.selfupdate

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.install.StateHolder
import app.install2.AppUtils
import br.com.brasalix.kidsguardian.feature.updates.InstallResultReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.LogFormat
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import jalrezo.toAbsoluteUrl
import kotlinx.coroutines.coroutineScope
import validation.ApkValidator
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Downloads the APK of the package named in an [UpdateTarget], verifies it and commits it to the
 * package installer; the outcome is reported to [InstallResultReceiver].
 */
class SelfUpdater(
    internal val context: Context,
    internal val state: StateHolder,
) {
    // Plain redirects are followed, redirects between https and http are not.
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(false)
        .build()

    /**
     * Holds one "versionCode:epochMillis" record per package, read and written by shouldAttempt.
     */
    internal val prefs = context.getSharedPreferences("self_update", Context.MODE_PRIVATE)

    /** Runs one update pass on the IO dispatcher, one pass at a time; [force] skips the retry throttle. */
    suspend fun runUpdate(force: Boolean) = mutex.withLock { withContext(Dispatchers.IO) {
        runUpdateOnIo(force) }
    }

    /** One pass of the update policy ([SelfUpdateRunner]). */
    private suspend fun runUpdateOnIo(force: Boolean) = coroutineScope { SelfUpdateRunner(this@SelfUpdater, force).run(this) }

    internal fun installApk(target: UpdateTarget, apkFile: File) {
        val callback = Intent(context, InstallResultReceiver::class.java)
            .putExtra("com.example.kidsguardian.extra.UPDATE_PACKAGE", target.pkg)
            .putExtra("com.example.kidsguardian.extra.UPDATE_LABEL", target.label)
            .putExtra("com.example.kidsguardian.extra.UPDATE_VERSION", target.apk.versionName)
        try {
            step("committed session ${AppUtils.installPackage(
                context, target.pkg, apkFile, callback)} for ${target.pkg} " +
                target.apk.versionName)
        } finally {
            // Drop our download either way.
            apkFile.delete()
        }
    }

    /**
     * Downloads (or reuses) the APK of [target] into the update dir, checks its SHA-256, validates
     * it, and returns the validated file.
     */
    internal fun prepareApk(target: UpdateTarget, signings: Set<String>): File {
        val packageName = target.pkg
        val apk = target.apk
        // The name carries the version code, so a finished download of the same version is reused
        // on a later pass.
        val file = File(updatesDir, "$packageName-${apk.versionCode}.apk")
        // Delete older downloads of this package.
        updatesDir.listFiles()
            ?.filter { it.name.startsWith("$packageName-") && it.name != file.name }
            ?.forEach { it.delete() }
        try {
            if (!file.exists()) {
                // Bytes land in a ".part" file and are renamed only after the size and hash
                // checks. A file under the final name has passed them.
                val temp = File(updatesDir, "${file.name}.part")
                val sha256 = downloadAndHash(temp, toAbsoluteUrl(apk.downloadUrl))
                check(temp.length() > 0) { "empty APK" }
                // Hex digests are compared case-insensitively.
                check(apk.sha256 == null || apk.sha256.equals(sha256, ignoreCase = true)) {
                    "SHA-256 mismatch (expected ${apk.sha256}, got $sha256)"
                }
                check(temp.renameTo(file)) { "could not keep ${file.name}" }
            }
            // Validation also runs on a reused file, not only on a fresh download.
            val reject = ApkValidator.rejectionReason(
                ApkInspector.readApkInfo(context, file),
                target,
                signings,
            )
            check(reject == null) { "APK rejected: $reject" }
            return file
        } catch (error: Exception) {
            // On any failure both files go, so the next pass starts a clean download.
            file.delete()
            File(updatesDir, "${file.name}.part").delete()
            throw error
        }
    }

    internal fun getVersionCode(packageName: String): Long? = try {
        val info = context.packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists from API 28. Older releases only have the int versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Per-version throttle: returns false if this version was already attempted within the check
     * interval (unless [force]); otherwise records the attempt and returns true.
     */
    internal fun shouldAttempt(target: UpdateTarget, force: Boolean): Boolean {
        val key = "tried_${target.pkg}"
        val now = Instant.now()
        // A record for another version, or one that is not exactly "code:millis", yields null.
        // That allows an attempt: "7:1000" only throttles version 7.
        val last = prefs.getString(key, null)
            ?.split(":")
            ?.takeIf { it.size == 2 }
            ?.takeIf { it[0].toLongOrNull() == target.apk.versionCode }
            ?.getOrNull(1)?.toLongOrNull()
            ?.let(Instant::ofEpochMilli)
        if (!force && last != null && java.time.Duration.between(last, now) < UpdateSchedule.checkInterval) return false
        // The attempt is recorded before downloading, so a failed download is also throttled until
        // the interval passes.
        prefs.edit().putString(key, "${target.apk.versionCode}:${now.toEpochMilli()}").apply()
        return true
    }

    fun fetchResponse(url: String): Response {
        if (!url.trim().startsWith("https://", ignoreCase = true)) {
            throw IOException("refusing non-https URL $url")
        }
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        // Redirects followed: the chain must stay https too.
        if (!response.request.url.isHttps) {
            response.close()
            throw IOException("redirected to non-https ${response.request.url}")
        }
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code} for $url")
        }
        return response
    }

    /** Streams [url] to [dest] while computing its SHA-256; returns the digest as hex. */
    fun downloadAndHash(dest: File, url: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        fetchResponse(url).use { response ->
            val body = response.body ?: throw IOException("empty body for $url")
            // contentLength is -1 when unknown and passes here. The read loop enforces the limit
            // in that case.
            if (body.contentLength() > MAX_APK_BYTES) {
                throw IOException("APK too large: ${body.contentLength()} bytes")
            }
            body.byteStream().use { input ->
                dest.outputStream().use { output ->
                    val buf = ByteArray(64 * 1024)
                    var total = 0L
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        total += n
                        // The check runs before the chunk is written, so the file never holds more
                        // than the limit.
                        if (total > MAX_APK_BYTES) throw IOException("APK exceeds $MAX_APK_BYTES bytes")
                        digest.update(buf, 0, n)
                        output.write(buf, 0, n)
                    }
                }
            }
        }
        step("downloaded ${dest.name} (${dest.length()} bytes)")
        // Lowercase two-digit hex per byte, 64 characters for SHA-256.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * mkdirs runs on every access, so the directory is recreated if the cache was cleared.
     */
    val updatesDir: File get() =
        File(context.cacheDir, "updates").apply(File::mkdirs)

    private fun step(msg: String) {
        Log.i(TAG, LogFormat.format(msg))
    }

    private companion object {
        const val TAG = "Guardian.SelfUpdate"
        // Upper bound on the size of a downloaded APK.
        const val MAX_APK_BYTES = 200L * 1024 * 1024

        // Serializes update passes across all instances.
        val mutex = Mutex()
    }
}
