package app.install

/** Catalog reload + EssentialsFilter + descriptor fold. */
internal class PublishStep(
    private val coordinator: Coordinator,
) : suspend () -> Unit {
    /**
     * Adapts Coordinator.syncEssentials to a no-argument block for NamedCoroutines.run.
     */
    override suspend fun invoke() {
        coordinator.syncEssentials()
    }
}
