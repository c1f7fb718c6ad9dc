package jalrezo

import app.install.ScreenViewModel
import jalrezo.InstallHelper
import kotlinx.coroutines.flow.first

internal class InstallStateLoader(private val host : InstallHelper) {
    /**
     * Suspends until installState holds a non-null value, then returns that first non-null value.
     */
    suspend operator fun invoke() = (host.secondary as ScreenViewModel).installState.first { it != null }
}
