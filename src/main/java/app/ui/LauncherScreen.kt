package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.map

/**
 * The child's home screen: the grid GridItemsBuilder fills (the Play Store window's banner, the most-used panel whose
 * lock opens the parents' code entry, the footer running [openGuardianMain], then the tiles). A tile tap goes through
 * the tile step (ScreenLambda 0): a popup with the block reason, or a launch through [launchApp] and a popup when it
 * fails. A long press on the grid opens Personalize (TapGestureHandler); request outcomes show as popups. Over the
 * grid, HomeScreen's StatusFooter shows the block status and the update notice.
 */
@Composable
@Suppress("UNCHECKED_CAST")
fun LauncherScreen(viewModel: GuardianViewModel, launchApp: (String) -> Boolean, openGuardianMain: () -> Unit) {
    val popup = remember { mutableStateOf<HomePopup?>(null) }
    val pairing by viewModel.pairing.collectAsState()
    val apps by viewModel.apps.collectAsState()
    val window by viewModel.store.installWindow.collectAsState()
    val banner = remember(viewModel) { StoreStatusFlow().countdown(viewModel.store.installWindow.map { it?.until }) }.collectAsState(null)
    val showBanner = remember { derivedStateOf { banner.value != null } }
    val mostUsed = viewModel.homeScreen.collectAsState(emptyList())
    val showFooter = viewModel.showFooter.collectAsState(false)
    val store = window?.targetPackage ?: "com.android.vending"
    val feedback = LocalHapticFeedback.current
    val message by viewModel.message.collectAsState(null)
    val updateStatus by viewModel.updateStatus.collectAsState(null)
    // HomeScreen's scrim over the wallpaper keeps the tiles' white labels readable.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.fillMaxSize().pointerInput(viewModel) { TapGestureHandler(feedback, viewModel::onPersonalizeRequested)(this) },
            content = GridItemsBuilder(
                apps.apps, showBanner, banner as State<Any>, apps.apps.firstOrNull { it.pkg == store } ?: HomeTile(store, store, null),
                ScreenLambda(viewModel, launchApp, popup, 0), viewModel, mostUsed as State<Any>, showFooter, openGuardianMain,
            ),
        )
        // HomeScreen's footer: the block status text (a blank one counts as none) and the update notice, whose action
        // installs at once.
        if (!message.isNullOrBlank() || updateStatus != null) {
            StatusFooter(
                message?.ifBlank { null }, updateStatus, viewModel::installUpdateNow,
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp),
            )
        }
    }
    // The most-used panel is recomputed once the grid is drawn (at most once a minute).
    LaunchedEffect(apps) { viewModel.onGridRendered() }
    LaunchedEffect(viewModel) { viewModel.followRequests(popup) }
    popup.value?.let { current ->
        homePopupDialog(popup = current, onDismiss = { popup.value = null }, pairingState = pairing, onRequest = viewModel::requestAccess)
    }
}
