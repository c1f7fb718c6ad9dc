package app.selfupdate

/** The package being updated and where to find its APK. */
data class UpdateTarget(
    val pkg: String,
    val label: String,
    val apk: RemoteApk,
) {
    val packageName: String get() = pkg
}
