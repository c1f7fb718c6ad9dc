package app.install

/** Field-hydration: persisted prefs → live state flows. */
internal class HydrationStep(
    private val coordinator: Coordinator,
) : suspend () -> Unit {
    /**
     * Adapts Coordinator.refresh to a no-argument block for NamedCoroutines.run.
     */
    override suspend fun invoke() {
        coordinator.refresh()
    }
}
