package app.install

import android.os.Handler
import android.os.Looper
import app.ui.ActionCallbacks
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the field-hydration and catalog publish steps, then re-registers the
 * launcher-apps package callback on the main looper and reloads the store.
 */
internal class CatalogSyncJob(
    private val coordinator: Coordinator,
    private val scope: CoroutineScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Hydration runs first and publish second, so prefs-backed state is loaded before the
        // essentials fold.
        NamedCoroutines.run(tag = "Catalog", description = "hydration", block = HydrationStep(coordinator))
        NamedCoroutines.run(tag = "Catalog", description = "catalog publish", block = PublishStep(coordinator))
        val loader = coordinator.catalog as AppInventoryLoader
        val outer = ActionCallbacks(11, scope, coordinator)
        val previous = loader.listener
        val launcherApps = loader.launcherApps
        // Replace any previously registered callback.
        if (previous != null) {
            launcherApps.unregisterCallback(previous)
        }
        val listener = PackageChangeCallback { outer() }
        loader.listener = listener
        // Package-change callbacks are delivered on the main thread.
        launcherApps.registerCallback(listener, Handler(Looper.getMainLooper()))
        coordinator.store.emitEvent()
    }
}
