/*
 * Holds the remote APK entries for guardian and kids; either may be null.
 */
package app.selfupdate

data class VersionInfo(
    val guardian: RemoteApk?,
    val kids: RemoteApk?,
)
