/*
 * Copies each value the view model's state emits into the Compose MutableState, suspending while
 * collection runs.
 */
package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PinStateCollector(
    private val viewModel: GuardianViewModel,
    private val state: MutableState<PinUiState>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.state.collect { next -> state.value = next }
    }
}
