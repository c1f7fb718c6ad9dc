package jalrezo

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.install2.RemoteInstaller
import app.install2.AppUtils
import app.ui.TaskRunnable
import app.selfupdate.ApkInfo
import app.selfupdate.ApkInspector
import java.io.File
import java.io.IOException

/** The download passed [limit] bytes. */
class ApkTooLargeException(limit: Long) : IOException("APK exceeds $limit bytes")

/** Receives each step of a remote install: [Downloading], then [Installing]. */
typealias ProgressReporter = suspend (Any) -> Unit

object Downloading

data class Installing(val versionCode: Long, val packageName: String, val sha256: String)

data class Installed(val versionCode: Long, val packageName: String, val sha256: String)

data class InstallFailed(val message: String, val packageName: String?, val versionCode: Long?, val sha256: String?)

/** Java-style package names: two or more dot-separated identifiers. */
object PackageNames {
    val pattern = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")
}

/** Streams [url] into [dest] and returns the SHA-256 of the bytes as lowercase hex (TaskRunnable kind 1). */
fun downloadApk(installer: RemoteInstaller, url: String, dest: File): String = TaskRunnable(installer, url, dest, 1)() as String

fun readApkInfo(context: Context, apk: File): ApkInfo? = ApkInspector.readApkInfo(context, apk)

/** Commits [apk] as an install session whose result goes to [intent]; returns the session id. */
fun commitInstallSession(context: Context, packageName: String, apk: File, intent: Intent): Int =
    AppUtils.installPackage(context, packageName, apk, intent)

fun installedVersionCode(context: Context, packageName: String): Long? = context.getVersionCodeOrNull(packageName)

/** Whether [packageName] is installed as part of the system image. */
fun Context.isInstalledSystemApp(packageName: String): Boolean = try {
    packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM != 0
} catch (e: PackageManager.NameNotFoundException) {
    false
}
