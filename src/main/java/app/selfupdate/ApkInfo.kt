package app.selfupdate

/** What an APK file says about itself: package, version code and signer SHA-256 fingerprints. */
data class ApkInfo(val packageName: String, val versionCode: Long, val signatures: HashSet<String>)
