/*
 * Compose pieces for the home screen: a free-text request dialog, a popup dialog built from a
 * HomePopup value, and a row that shows an optional app tile next to a status line. The dialogs
 * hold no app state and report through callbacks. The request dialog keeps one piece of local
 * state, the typed text, and passes it to its confirm button. Both dialogs draw on the primary
 * container colour, with on-primary-container content.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AppRequestDialog(
    onSend: (String) -> Unit,
    enabled: Boolean,
    onDismiss: () -> Unit,
) {
    // The typed text survives recomposition but is dropped when the dialog leaves composition, so
    // reopening it starts from an empty field.
    var text by remember { mutableStateOf("") }
    // The confirm and dismiss buttons share one colour set, so both match the container's content
    // colour.
    val buttonColors = ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    )

    // Tapping outside or pressing back calls the same onDismiss as the dismiss button. The confirm
    // button gets the current text and the enabled flag.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AppRequestConfirm(
                onSend = onSend,
                enabled = enabled,
                buttonColors = buttonColors,
                text = text,
            )
        },
        dismissButton = {
            AppRequestDismiss(onDismiss = onDismiss, buttonColors = buttonColors)
        },
        title = { AppRequestTitle() },
        text = { AppRequestField(text = text, onTextChange = { text = it }) },
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        textContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    )
}

@Composable
fun HomePopupDialog(
    popup: HomePopup,
    onDismiss: () -> Unit,
    enabled: Boolean = false,
    onAction: (String) -> Unit = {},
) {
    // Disabled buttons keep the content colour at 40% alpha. That applies while enabled is false,
    // which is the default.
    val buttonColors = ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        disabledContentColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.4f),
    )
    // The dialog has no separate dismiss button, because HomePopupButtons gets both onDismiss and
    // onAction and fills the confirm slot. A null popup title gives a null title slot, so a
    // PinError popup shows only its message.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            HomePopupButtons(
                popup = popup,
                onDismiss = onDismiss,
                buttonColors = buttonColors,
                onAction = onAction,
                enabled = enabled,
            )
        },
        dismissButton = null,
        title = popup.title?.let { title -> @Composable { Text(title) } },
        text = { Text(popup.text) },
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        textContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    )
}

@Composable
fun InstallWindowBanner(
    text: State<String?>,
    app: HomeTile?,
    open: (HomeTile) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile appears only when an app is given; otherwise the row holds just the text.
        app?.let { AppTile(it, open) }
        // A null value in the state renders as empty text rather than removing the Text.
        Text(
            text = text.value.orEmpty(),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
