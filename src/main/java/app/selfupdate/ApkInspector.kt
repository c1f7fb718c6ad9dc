/*
 * Reads the package name, version code and signer fingerprints from an APK file on disk. It builds
 * the same fingerprint set from any PackageInfo, so an installed package and a downloaded file can
 * be compared by signer.
 */
package app.selfupdate

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.File
import java.security.MessageDigest

/** reads metadata and signature fingerprints straight off an APK file on disk */
object ApkInspector {

    /**
     * Flags for [PackageManager.getPackageArchiveInfo] / [PackageManager.getPackageInfo] that get
     * signer certificates.
     */
    internal val signingFlags =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later both flags are requested, so signingInfo and the legacy
            // signatures array can both be filled.
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
        } else {
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        }

    fun readApkInfo(context: Context, apk: File): ApkInfo? {
        val info = context.packageManager.getPackageArchiveInfo(apk.absolutePath, signingFlags)
        // getPackageArchiveInfo gives null when the file cannot be parsed as a package, and
        // readApkInfo then returns null as well.
        return info?.let {
            ApkInfo(
                it.packageName,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // longVersionCode joins the major and minor version codes into one Long. Older
                    // releases only have the Int versionCode.
                    it.longVersionCode
                } else {
                    @Suppress("DEPRECATION") it.versionCode.toLong()
                },
                signatureSha256s(it),
            )
        }
    }

    /** SHA-256 fingerprint of each signing certificate, so updates can be verified by identity */
    internal fun signatureSha256s(info: PackageInfo): HashSet<String> {
        val signers =
            when {
                // signingInfo is used when present. Otherwise the deprecated signatures array is
                // used, and a null array yields an empty set.
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P &&
                    info.signingInfo != null ->
                    info.signingInfo!!.apkContentsSigners
                else -> @Suppress("DEPRECATION") info.signatures
            } ?: emptyArray()
        // Each certificate becomes 64 lowercase hex characters (32 digest bytes, two characters
        // each), and identical certificates collapse into one entry in the set.
        return signers.mapTo(HashSet()) { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
    }
}
