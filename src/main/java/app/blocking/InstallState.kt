/*
 * Immutable value of three package-name string sets plus a string-to-Instant map, compared field
 * by field.
 */
package app.blocking

import java.time.Instant

data class InstallState(
    val baseline: Set<String>,
    val installedInWindow: Set<String>,
    val notifiedPending: Set<String>,
    val absentSince: Map<String, Instant>,
)
