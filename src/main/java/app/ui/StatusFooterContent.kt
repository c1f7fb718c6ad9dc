/*
 * Builds a padded footer column with an optional lock message above an optional update status row.
 * Either part is left out when its value is null, so two nulls give an empty padded column. The
 * update row shows an install button only when the status says installing is possible now. That
 * button disables itself while an install is running.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun StatusFooterContent(
    lockMessage: String?,
    updateStatus: UpdateState?,
    onUpdateAction: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The message is centred and capped at two lines, with an ellipsis for longer text.
        lockMessage?.let {
            Text(
                text = it,
                color = Color.White,
                style = MaterialTheme.typography.titleSmall,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth()
            )
        }
        if (updateStatus != null) {
            // The 8.dp top padding separates this row from a message above it; without a message
            // the row sits directly under the column's own padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (lockMessage != null) 8.dp else 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the status text the width the button leaves, so long text wraps
                // to two lines and ellipsizes instead of squeezing the button.
                Text(
                    text = updateStatus.text,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                if (updateStatus.canInstallNow) {
                    // While installing is true the button is disabled, so onUpdateAction cannot
                    // fire again, and its label switches to "Instalando".
                    Button(
                        onClick = onUpdateAction,
                        enabled = !updateStatus.installing,
                        modifier = Modifier.padding(start = 8.dp)
                    ) {
                        Text(if (updateStatus.installing) "Instalando" else "Instalar agora")
                    }
                }
            }
        }
    }
}
