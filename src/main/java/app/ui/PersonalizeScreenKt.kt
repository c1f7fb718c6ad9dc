/*
 * Draws the personalize screen and its confirm bar with Compose. PersonalizeScreen reads several
 * view model flows as lifecycle-aware state. While a crop request is pending it shows only the
 * crop screen; otherwise it passes that state on to PersonalizeScreenContent. It also turns each
 * guardian event into a popup and polls a newly created app request until its status leaves
 * CREATED. A dialog flag shared with the content opens the request dialog.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.time.delay

@Composable
fun PersonalizeBar(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    enabled: Boolean,
) {
    // The scheme is read once, so the surface and the bar content use the same colours.
    val scheme = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = scheme.onPrimaryContainer,
        shadowElevation = 8.dp,
    ) {
        PersonalizeBarContent(
            onCancel = onCancel,
            onConfirm = onConfirm,
            enabled = enabled,
            scheme = scheme,
        )
    }
}

@Composable
fun PersonalizeScreen(
    viewModel: HomeViewModel,
    onPickPhoto: (UploadDestination) -> Unit,
    onBack: () -> Unit,
    requests: GuardianViewModel,
) {
    val limitState by viewModel.limitState.collectAsStateWithLifecycle()
    val busy by viewModel.busyState.collectAsStateWithLifecycle()
    val allowed by viewModel.allowedState.collectAsStateWithLifecycle()
    val message by viewModel.messageState.collectAsStateWithLifecycle()
    val pendingRequest by viewModel.pendingRequestState.collectAsStateWithLifecycle()

    // While a photo is waiting to be cropped, only the crop screen is shown.
    pendingRequest?.let { request ->
        PhotoCropScreen(
            session = request,
            onConfirm = viewModel::confirmCrop,
            onCancel = viewModel::cancelCrop,
        )
        // Returning early skips everything below, so no message timer, dialog or popup runs during
        // cropping.
        return
    }
    if (message != null) {
        // Keyed on the message, so a new message restarts the 4-second timer, and clearing it to
        // null removes the effect.
        LaunchedEffect(message) {
            delay(4_000)
            viewModel.clearMessage()
        }
    }

    val onEdit = remember(viewModel) { viewModel::edit }
    val flag by requests.manualFlagView.collectAsStateWithLifecycle()
    // The bar's Salvar opens the request dialog through this state.
    val requestDialog = remember { mutableStateOf(false) }
    // The MutableState itself is later passed as showDialog, so the content and this screen read
    // and write one flag.
    var showRequestDialog by requestDialog
    var homePopup by remember { mutableStateOf<HomePopup?>(null) }

    LaunchedEffect(requests) {
        // The collection restarts only when requests changes, and events are handled one at a
        // time, so later events wait until the polling loop below ends.
        requests.events.receiveAsFlow().collect { event ->
            homePopup = event.toPopup()
            if (event is HomePopup.AppRequestCreated) {
                // A null status waits another tick; the loop stops at the first status other than
                // CREATED, leaving that status in the popup.
                while (true) {
                    delay(GuardianViewModel.TICK_INTERVAL)
                    val status = requests.getStatus(event.launchId) ?: continue
                    homePopup = status.toPopup()
                    if (status != AppRequestStatus.CREATED) break
                }
            }
        }
    }

    if (showRequestDialog) {
        // Sending is disabled while the manual flag is true, and a successful send closes the
        // dialog.
        AppRequestDialog(
            onSend = remember(requests) {
                { reason ->
                    requests.open(reason)
                    showRequestDialog = false
                }
            },
            enabled = !flag,
            onDismiss = remember { { showRequestDialog = false } },
        )
    }
    homePopup?.let { popup ->
        HomePopupDialog(
            popup = popup,
            onDismiss = remember { { homePopup = null } },
        )
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // rememberUpdatedState hands the content State objects that always hold the latest
        // collected values.
        PersonalizeScreenContent(
            onBack = onBack,
            viewModel = viewModel,
            onSlotChange = onPickPhoto,
            uiState = viewModel.appearance.collectAsStateWithLifecycle(),
            isPhotoAvailable = rememberUpdatedState(allowed),
            isApplying = rememberUpdatedState(busy),
            errorMessage = rememberUpdatedState(message),
            showDialog = requestDialog,
            isLocked = rememberUpdatedState(limitState),
        )
    }
}

@Composable
fun SectionTitle(text: String) {
    // The 8 dp top padding separates each section title from the content above it.
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(top = 8.dp),
    )
}
