package app.install

import kotlinx.coroutines.CoroutineScope

/** Syncs the essentials, then reloads the store. */
internal class RefreshStep(
    private val coordinator: Coordinator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The new descriptor is published to the store before it reloads.
        coordinator.syncEssentials()
        coordinator.store.emitEvent()
    }
}
