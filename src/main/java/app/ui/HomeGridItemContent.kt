/*
 * Renders one home-grid cell, choosing by kind. Kind 0 casts payload to AppInfo and shows
 * InstallWindowBanner with onAppClick. Any other kind casts payload to GuardianViewModel and shows
 * MostUsedPanel with the current list, onAppClick and the view model's onCodeRequested.
 */
package app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class HomeGridItemContent(
    private val kind: Int,
    private val onAppClick: (AppInfo) -> Unit,
    private val items: State<List<AppInfo>>,
    private val payload: Any,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        when (kind) {
            0 -> {
                val app = payload as AppInfo
                // For kind 0 the state holds the banner text.
                @Suppress("UNCHECKED_CAST")
                InstallWindowBanner(items as State<String?>, app, onAppClick)
            }
            else -> {
                // Reading value during composition subscribes this cell, so it recomposes when the
                // list changes.
                val state = items.value
                val viewModel = payload as GuardianViewModel
                MostUsedPanel(state, onAppClick, viewModel::onCodeRequested)
            }
        }
    }
}
