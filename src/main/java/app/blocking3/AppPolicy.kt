/*
 * Holds two package-name sets: a system allowlist and a set of critical apps.
 */
package app.blocking3

class AppPolicy(
    val systemAllowlist: Set<String>,
    val criticalApps: Set<String>,
)
