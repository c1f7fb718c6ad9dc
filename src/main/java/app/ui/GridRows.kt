package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/** A tile's grid key: its package name. */
val HomeTile.id: String get() = pkg

/** The grid's header row (HomeGridItemContent 0): the install-window banner for [headerData], with the text [headerState] holds. */
@Composable
@Suppress("UNCHECKED_CAST")
internal fun LazyGridItemScope.GridHeaderContent(headerState: State<Any>, headerData: HomeTile, rowContent: (HomeTile) -> Unit) =
    HomeGridItemContent(0, rowContent, headerState as State<List<AppInfo>>, headerData)(this)

/** The grid's always-present row (HomeGridItemContent 1): the most used apps, whose lock opens the code entry. */
@Composable
@Suppress("UNCHECKED_CAST")
internal fun LazyGridItemScope.GridFooterContent(rowContent: (HomeTile) -> Unit, footerData: GuardianViewModel, footerState: State<Any>) =
    HomeGridItemContent(1, rowContent, footerState as State<List<AppInfo>>, footerData)(this)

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
