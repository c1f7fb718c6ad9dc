package app.ui

import androidx.compose.runtime.State
import app.blocking.LauncherAppearance
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SelectedAppsSync {
    suspend fun sync(activity: HomeActivity, appearance: LauncherAppearance, selectedPackages: State<Set<String>>) {
        // Nothing is pruned while the selection is empty. Icon cache and selection are read before
        // switching to the IO dispatcher.
        if (!selectedPackages.value.isEmpty()) {
            val iconCache = activity.iconLoader().value
            val selected = selectedPackages.value
            withContext<Unit>(Dispatchers.IO) { pruneIconCache(iconCache, appearance.theme, selected) }
        }
    }
}
