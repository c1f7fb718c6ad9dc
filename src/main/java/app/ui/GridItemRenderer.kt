package app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Item content for a lazy grid: renders the tile at the given index
internal fun GridItemRenderer(
    items: List<HomeTile>,
    itemContent: (HomeTile) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit =
    { index ->
        AppTile(tile = items[index], onOpen = itemContent)
    }
