/*
 * Renders the launcher home screen from the view model's flows: a five-column grid holding an
 * optional "most used" header row, one tile per app, a footer row and a trailing shim item. A
 * status footer is drawn over the bottom of the grid. Its measured pixel height is stored in
 * shared state and added to the grid's bottom padding, so the last rows can scroll clear of it.
 * Pin events from the view model are turned into popup dialogs. Tapping the empty background gives
 * haptic feedback and asks the view model to personalize.
 */
@file:JvmName("HomeScreen")

package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private val PanelShape = RoundedCornerShape(20.dp)
@JvmField internal val panelShape = PanelShape

@Composable
fun HomeScreen(
    viewModel: LauncherViewModel,
    onLaunch: (HomeTile) -> Unit,
    onPair: () -> Unit,
) {
    // The arguments to collectAsState are what the screen shows until each flow first emits, such
    // as an empty app list or no header.
    val appList by viewModel.apps.collectAsState(AppListState.Empty)
    val message by viewModel.message.collectAsState(null)
    val updateStatus by viewModel.updateStatus.collectAsState(null)
    val refreshTick by viewModel.refreshTick.collectAsState(emptyList())
    val showFooter by viewModel.showFooter.collectAsState(false)
    val headerState by viewModel.headerState.collectAsState(null)
    val hidePlayStore by viewModel.hidePlayStore.collectAsState(false)
    // This has no initial value, so it compiles only if pairing is a StateFlow, whose current
    // value is used.
    val pairing by viewModel.pairing.collectAsState()

    // Holds the dialog being shown, or null for none. Pin events set it, and dismissing the dialog
    // clears it, so a newer event replaces a dialog that is still open.
    val popup = remember { mutableStateOf<HomePopup?>(null) }
    // Written by the status footer's onSizeChanged and read by the grid's bottom padding; it is
    // reset to 0 while no footer is shown.
    val footerHeightPx = remember { mutableIntStateOf(0) }

    // Tells the view model about each launch before handing the tile to the host, for grid tiles,
    // header tiles and the footer alike.
    val onTileLaunch: (HomeTile) -> Unit = { app ->
        viewModel.onItemLaunched()
        onLaunch(app)
    }

    // Keyed on the view model, so collection restarts for a new instance and is cancelled when
    // this screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.pinEvents.collect { event ->
            popup.value = if (event.isError) {
                HomePopup.PinError(event.message)
            } else {
                HomePopup.PinReveal(event.message, event.expired)
            }
        }
    }

    // The search runs over the unfiltered list, so the footer row can still launch the Play Store
    // even when its tile is hidden.
    val playStore = appList.apps.firstOrNull { it.pkg == "com.android.vending" }
    val apps = if (hidePlayStore) appList.apps.filter { it.pkg != "com.android.vending" } else appList.apps

    popup.value?.let { current ->
        homePopupDialog(
            popup = current,
            onDismiss = { popup.value = null },
            pairingState = pairing,
            onRequest = viewModel::requestAccess,
        )
    }

    val feedback = LocalHapticFeedback.current
    // Remembering the bound reference keeps the same function instance across recompositions for
    // the tap handlers below.
    val personalize = remember(viewModel) { viewModel::onPersonalizeRequested }
    // The semantics onClick gives accessibility services the same personalize action as a tap;
    // returning true reports it as handled.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .pointerInput(Unit) { detectTapGestures(onTap = { feedback.performHapticFeedback(HapticFeedbackType.LongPress); personalize() }) }
            .semantics { onClick(label = "Personalize", action = { personalize(); true }) },
        contentAlignment = Alignment.TopStart,
    ) {
        // Bottom padding is 8dp plus the footer height in dp. For example, a 120px footer at
        // density 2.0 gives 60dp, so the padding is 68dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 8.dp + with(LocalDensity.current) { footerHeightPx.intValue.toDp() },
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The header spans the full row (maxLineSpan) and appears only once headerState is
            // non-null.
            headerState?.let { panelHeader ->
                item(
                    key = "_most_used",
                    span = { GridItemSpan(maxLineSpan) },
                    contentType = "header",
                ) {
                    MostUsedPanel(items = panelHeader, onItemClick = onTileLaunch, onLockClick = onPair)
                }
            }

            // Package names are the item keys, so each must be unique in the list, because the
            // lazy grid rejects duplicate keys.
            items(apps, key = { it.pkg }, contentType = { "tile" }) { app ->
                val isPlayStore = app.pkg == "com.android.vending"
                val trailing: (@Composable () -> Unit)? = when {
                    isPlayStore && !hidePlayStore -> { { LockButton(onClick = onPair) } }
                    else -> null
                }
                AppTile(
                    app = app,
                    onClick = { onTileLaunch(app) },
                    trailing = trailing,
                )
            }

            // The item is always present and only its content depends on showFooter, so the keys
            // and the item count stay stable.
            item(key = "_footer", span = { GridItemSpan(maxLineSpan) }, contentType = "footer") {
                if (showFooter) {
                    FooterRow(playStore = playStore, onClick = { if (playStore != null) onTileLaunch(playStore) })
                }
            }
            item(key = "_bottom_shim", span = { GridItemSpan(maxLineSpan) }, contentType = "shim") {
                // Calls onGridRendered when the lazy grid first composes this last item, and again
                // each time refreshTick changes while it stays composed.
                LaunchedEffect(refreshTick) { viewModel.onGridRendered() }
            }
        }

        // A blank message is treated as no message.
        val footer = if (message.isNullOrBlank()) null else message
        // LaunchedEffect(Unit) runs once each time this branch is entered, clearing the padding
        // that was reserved while the footer was shown.
        if (footer == null && updateStatus == null) {
            // No footer shown: drop the reserved bottom space.
            LaunchedEffect(Unit) { footerHeightPx.intValue = 0 }
        } else {
            val onUpdateClick = remember(viewModel) { viewModel::installUpdateNow }
            // onSizeChanged sits before padding in the chain, so the height it reports includes
            // the 12dp padding on every side.
            StatusFooter(
                message = footer,
                updateStatus = updateStatus,
                onActionClick = onUpdateClick,
                modifier = Modifier
                    .align(androidx.compose.ui.Alignment.BottomCenter)
                    .fillMaxWidth()
                    .onSizeChanged { footerHeightPx.intValue = it.height }
                    .padding(12.dp),
            )
        }
    }
}

/**
 * A null modifier falls back to a bare Modifier. The icon has no content description, so screen
 * readers get no label for it.
 */
@Composable
internal fun LockButton(
    onClick: () -> Unit,
    modifier: Modifier? = Modifier,
) {
    IconButton(
        onClick = onClick,
        modifier = (modifier ?: Modifier).size(32.dp),
    ) {
        Icon(imageVector = Icons.Filled.Lock, contentDescription = null)
    }
}

/**
 * Shows a title with a lock button, then every item in a single row that does not scroll. Extra
 * items share the panel's width rather than wrapping.
 */
@Composable
internal fun MostUsedPanel(
    items: List<HomeTile>,
    onItemClick: (HomeTile) -> Unit,
    onLockClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        shape = PanelShape,
        color = PanelColor,
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Mais usados",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 4.dp, bottom = 6.dp),
                )
                LockButton(onClick = onLockClick)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                items.forEach { app ->
                    IconLauncherTile(app = app, onClick = { onItemClick(app) })
                }
            }
        }
    }
}

/**
 * Shows the optional message above the optional update section. The update state is mapped to a
 * label, an optional action label and an enabled flag; all five cases route their action to the
 * same onActionClick.
 */
@Composable
internal fun StatusFooter(
    message: String?,
    updateStatus: UpdateState?,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = PanelShape,
        color = PanelColor,
        shadowElevation = 8.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            if (message != null) {
                Text(
                    text = message,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            if (updateStatus != null) {
                // The spacer separates the two parts only when both are shown.
                if (message != null) Spacer(Modifier.height(6.dp))
                val updateLabel: String
                val actionLabel: String?
                val enabled: Boolean
                // Each branch must assign all three vals, so adding an UpdateState case without a
                // branch here fails to compile.
                when (updateStatus) {
                    UpdateState.UpToDate -> {
                        updateLabel = "Versão mais recente"
                        actionLabel = null
                        enabled = false
                    }
                    is UpdateState.Available -> {
                        // For example, versionName "2.1" gives "Atualização disponível: v2.1".
                        updateLabel = "Atualização disponível: v${updateStatus.versionName}"
                        actionLabel = "Atualizar"
                        enabled = true
                    }
                    // This is a retry through the same callback that starts an update.
                    UpdateState.Failed -> {
                        updateLabel = "Atualização indisponível"
                        actionLabel = "Tentar novamente"
                        enabled = true
                    }
                    UpdateState.Checking -> {
                        updateLabel = "Verificando atualização..."
                        actionLabel = null
                        enabled = false
                    }
                    is UpdateState.Installing -> {
                        updateLabel = "Instalando atualização..."
                        actionLabel = null
                        enabled = false
                    }
                }
                UpdateSection(
                    label = updateLabel,
                    actionLabel = actionLabel,
                    enabled = enabled,
                    onActionClick = onActionClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

private val PanelColor: Color
    /**
     * The composable getter reads the theme on each access, so both panels follow the current
     * color scheme.
     */
    @Composable get() = MaterialTheme.colorScheme.onPrimaryContainer
