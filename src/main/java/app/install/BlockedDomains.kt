package app.install

/** What [ActivityGate] polls: the foreground package, the known packages and the rules sync. */
interface BlockedDomains {
    val pollIntervalMillis: Long

    fun foregroundPackage(): String?

    fun knownPackages(): Collection<String>

    suspend fun dataSyncAction()
}
