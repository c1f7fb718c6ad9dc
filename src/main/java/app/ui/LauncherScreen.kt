package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The child's home screen with each tile tap going through the tile step (ScreenLambda 0): a popup with the block
 * reason, or a launch through [launchApp] and a popup when it fails.
 */
@Composable
fun LauncherScreen(viewModel: GuardianViewModel, launchApp: (String) -> Boolean, openGuardianMain: () -> Unit) {
    val popup = remember { mutableStateOf<HomePopup?>(null) }
    val pairing by viewModel.pairing.collectAsState()
    HomeScreen(viewModel, ScreenLambda(viewModel, launchApp, popup, 0), openGuardianMain)
    popup.value?.let { current ->
        homePopupDialog(popup = current, onDismiss = { popup.value = null }, pairingState = pairing, onRequest = viewModel::requestAccess)
    }
}
