/*
 * Draws the most-used panel. A header row holds a label and a lock button. When the list has apps,
 * a second row follows with tiles taken from the list in order. The header is always drawn, so the
 * unlock action stays reachable even when there are no apps to show.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun MostUsedPanelContent(
    items: List<app.ui.AppInfo>,
    onUnlockUsed: () -> Unit,
    onItemClick: (app.ui.AppInfo) -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label all the width the lock button leaves, pushing the button
            // to the row's end; alpha 0.8 dims the label.
            Text(
                text = "Mais usados",
                style = MaterialTheme.typography.labelMedium,
                color = Color.White,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .weight(1f)
                    .alpha(0.8f)
            )
            LockButton(onUnlockUsed, null)
        }
        // With an empty list the tile row is skipped entirely, leaving only the header and no
        // bottom padding.
        if (items.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Always five equally wide slots; missing apps leave their slot empty
                repeat(5) { index ->
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                        // getOrNull turns indices past the list's end into empty boxes, and apps
                        // after the fifth are never drawn; for example, three apps fill slots 0 to
                        // 2 and leave slots 3 and 4 blank, while seven apps show only the first
                        // five.
                        items.getOrNull(index)?.let { app ->
                            AppTile(app = app, onClick = onItemClick)
                        }
                    }
                }
            }
        }
    }
}
