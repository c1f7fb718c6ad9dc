/*
 * Value type holding a target package, two Instants and a Play Store flag.
 */
package app.blocking

import java.time.Instant

data class PackageInstallWindow(
    val targetPackage: String,
    val opened: Instant,
    val until: Instant,
    val showPlayStore: Boolean,
)
