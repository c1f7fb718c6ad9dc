/*
 * Builds a lazy grid's content as a function object that can be handed to a grid's content slot.
 * It emits up to three full-width rows, then one cell per tile. The header and emergency rows
 * depend on State flags read each time the function runs, while the GridFooterContent row is
 * always emitted between them.
 */
package app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.State

class GridItemsBuilder(
    private val items: List<HomeTile>,
    private val showHeader: State<Boolean>,
    private val headerState: State<Any>,
    private val headerData: HomeTile,
    private val rowContent: (HomeTile) -> Unit,
    private val footerData: GuardianViewModel,
    private val footerState: State<Any>,
    private val showFooter: State<Boolean>,
    private val footerAction: () -> Any?,
) : (LazyGridScope) -> Unit {
    /**
     * Rows are emitted in a fixed order (header, footer content, emergency footer, tiles), so
     * reordering these calls reorders the screen.
     */
    override fun invoke(grid: LazyGridScope) {
        if (showHeader.value) {
            grid.item(span = { GridItemSpan(maxLineSpan) }) {
                GridHeaderContent(
                    headerState = headerState,
                    headerData = headerData,
                    rowContent = rowContent,
                )
            }
        }
        // Emitted unconditionally; GridItemSpan(maxLineSpan) stretches it across every column of
        // the current line.
        grid.item(span = { GridItemSpan(maxLineSpan) }) {
            GridFooterContent(
                rowContent = rowContent,
                footerData = footerData,
                footerState = footerState,
            )
        }
        if (showFooter.value) {
            grid.item(span = { GridItemSpan(maxLineSpan) }) {
                EmergencyFooterContent(footerAction)
            }
        }
        // Each tile is keyed by its id, so ids in items must be distinct; Compose's lazy grid
        // rejects a repeated key.
        grid.items(
            items,
            key = { tile -> tile.id },
        ) { tile ->
            GridTileContent(
                tile = tile,
                rowContent = rowContent,
            )
        }
    }
}
