package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/** A tile's grid key: its package name. */
val HomeTile.id: String get() = pkg

/** The grid's header row: the install-window banner for [headerData], shown while [headerState] holds its text. */
@Composable
internal fun GridHeaderContent(headerState: State<Any>, headerData: HomeTile, rowContent: (HomeTile) -> Unit) {
    @Suppress("UNCHECKED_CAST")
    InstallWindowBanner(headerState as State<String?>, headerData, rowContent)
}

/** The grid's always-present row: the most used apps, whose lock opens the code entry. */
@Composable
internal fun GridFooterContent(rowContent: (HomeTile) -> Unit, headerData: GuardianViewModel, headerState: State<Any>) {
    @Suppress("UNCHECKED_CAST")
    MostUsedPanel(headerState.value as List<HomeTile>, rowContent) { headerData.onCodeRequested() }
}

/** The optional emergency footer: the lock button, centred, running [action]. */
@Composable
internal fun EmergencyFooterContent(action: () -> Any?) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        LockButton(onClick = { action() })
    }
}

/** One app tile; a tap opens it through [rowContent]. */
@Composable
internal fun GridTileContent(tile: HomeTile, rowContent: (HomeTile) -> Unit) = AppTile(tile = tile, onOpen = rowContent)
