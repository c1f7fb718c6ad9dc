/*
 * Version, download location and optional SHA-256 of an APK offered remotely.
 */
package app.selfupdate

data class RemoteApk(val versionCode: Long, val versionName: String, val downloadUrl: String, val sha256: String?)
