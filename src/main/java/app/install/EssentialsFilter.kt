package app.install

import app.blocking.AppDescriptor
import app.blocking.StorePackages
import kotlinx.coroutines.CoroutineScope

/**
 * Computes the essentials set from the catalog's current essentials, the
 * persisted entries the catalog still considers essential, and the store
 * packages. Returns the loaded descriptor together with that set.
 */
internal class EssentialsFilter(
    private val coordinator: Coordinator,
    private val persisted: Set<String>,
) : suspend (CoroutineScope) -> Pair<AppDescriptor, Set<String>> {
    /**
     * Throws ClassCastException unless the coordinator was built with the catalog-taking
     * constructor.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<AppDescriptor, Set<String>> {
        val catalog = coordinator.catalog as AppInventoryLoader
        val descriptor = catalog.loadEssentialApps()
        val current = descriptor.essentials
        val filtered = persisted.filter { catalog.stillEssential(it) }
        // Persisted entries the catalog still marks essential are kept, then store packages are
        // always added. Current {a,b}, persisted {b,c} both still essential gives {a,b,c} plus store
        // packages.
        val finalSet = (current + filtered.toSet()) + StorePackages.PLAY_STORE_PACKAGES
        return Pair(descriptor, finalSet)
    }
}
