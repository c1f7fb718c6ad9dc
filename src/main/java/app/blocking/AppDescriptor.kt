package app.blocking

/** The installed app catalog and the essential packages that are never blocked. */
data class AppDescriptor(val apps: List<InstalledApp>, val essentials: Set<String>) {
    val packageNames: Set<String> get() = apps.mapTo(LinkedHashSet()) { it.pkg }
}
