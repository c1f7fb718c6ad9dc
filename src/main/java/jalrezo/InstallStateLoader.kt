/*
 * Suspends until the host's install state flow emits a non-null value, then returns that value.
 */
package jalrezo

import kotlinx.coroutines.flow.first

internal class InstallStateLoader(private val host : InstallHelper) {
    suspend operator fun invoke() = host.viewModel.installState.first { it != null }
}
