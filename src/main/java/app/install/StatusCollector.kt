/*
 * Suspends until owner's dataSyncAction returns.
 */
package app.install

import kotlinx.coroutines.CoroutineScope

internal class StatusCollector(
    private val owner: BlockedDomains,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        with(owner) { dataSyncAction() }
    }
}
