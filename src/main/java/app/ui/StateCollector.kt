/*
 * Collects the view model's event receiver flow through a StateSetterCollector wrapping the given
 * state.
 */
package app.ui

import androidx.compose.runtime.MutableState

private class StateCollector(
    private val viewModel: GuardianViewModel,
    private val state: MutableState<Any?>
) {
    suspend fun collectState() = viewModel.eventReceiver.collect(StateSetterCollector(state, 1))
}
