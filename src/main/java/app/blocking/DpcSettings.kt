package app.blocking

/** Device-policy settings from the parent: packages left out of install tracking. */
data class DpcSettings(val excludedPackages: Set<String>)
