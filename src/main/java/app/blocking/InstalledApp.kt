/*
 * Value record of package, label and system flag, with a nullable install Instant.
 */
package app.blocking

import java.time.Instant

data class InstalledApp(
    val pkg: String,
    val label: String,
    val isSystem: Boolean,
    val firstInstalledAt: Instant?,
)
