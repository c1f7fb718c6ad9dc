package app.install

import kotlinx.coroutines.flow.collect
import app.ui.FlowMapper

internal class DataSyncAction(
    private val repository: ScreenViewModel,
) {

    /**
     * Suspends for as long as the collect call on this FlowMapper runs.
     */
    suspend operator fun invoke() {
        FlowMapper(repository.rulesFlow, 3).collect()
    }
}
