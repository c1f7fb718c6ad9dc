package validation

import app.selfupdate.ApkInfo
import app.selfupdate.UpdateTarget

/** Checks a downloaded APK against the update it was fetched for. */
object ApkValidator {
    /** Why [info] may not be installed for [target], or null when it may: it must be readable, be the target's package and version, and carry a signer of [signings]. */
    fun rejectionReason(info: ApkInfo?, target: UpdateTarget, signings: Set<String>): String? = when {
        info == null -> "unreadable APK"
        info.packageName != target.pkg -> "package ${info.packageName}, expected ${target.pkg}"
        info.versionCode != target.apk.versionCode -> "version ${info.versionCode}, expected ${target.apk.versionCode}"
        info.signatures.none { it in signings } -> "signer not trusted"
        else -> null
    }
}
