package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap

/** A launcher tile: the app's icon over its label. */
@Composable
fun AppTile(app: HomeTile, onClick: () -> Unit, trailing: (@Composable () -> Unit)?) {
    Box(contentAlignment = Alignment.TopEnd) {
        IconLauncherTile(app = app, onClick = onClick)
        trailing?.invoke()
    }
}

@Composable
fun AppTile(tile: HomeTile, onOpen: (HomeTile) -> Unit) = IconLauncherTile(app = tile, onClick = { onOpen(tile) })

@Composable
fun AppTile(app: HomeTile, onClick: (HomeTile) -> Unit, modifier: Modifier = Modifier) =
    IconLauncherTile(app = app, onClick = { onClick(app) }, modifier = modifier)

@Composable
fun IconLauncherTile(app: HomeTile, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val icon = remember(app.pkg) {
        runCatching { context.packageManager.getApplicationIcon(app.pkg).toBitmap().asImageBitmap() }.getOrNull()
    }
    Column(
        modifier = modifier.width(64.dp).clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) Image(bitmap = icon, contentDescription = app.label, modifier = Modifier.size(48.dp))
        Text(
            text = app.label,
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The footer row that opens the Play Store while its window is on. */
@Composable
fun FooterRow(playStore: HomeTile?, onClick: () -> Unit) {
    if (playStore == null) return
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        IconLauncherTile(app = playStore, onClick = onClick)
    }
}

@Composable
fun UpdateSection(
    label: String,
    actionLabel: String?,
    enabled: Boolean,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
        if (actionLabel != null) {
            Button(onClick = onActionClick, enabled = enabled) { Text(actionLabel) }
        }
    }
}

/** The home popup; its request action waits while a request is in flight ([pairingState]). */
@Composable
fun homePopupDialog(popup: HomePopup, onDismiss: () -> Unit, pairingState: Boolean, onRequest: (String) -> Unit) =
    HomePopupDialog(popup = popup, onDismiss = onDismiss, enabled = !pairingState, onAction = onRequest)

/** "Pedir liberação" for the popup's app (its package name), and "OK". */
@Composable
fun HomePopupButtons(
    popup: HomePopup,
    onDismiss: () -> Unit,
    buttonColors: ButtonColors,
    onAction: (String) -> Unit,
    enabled: Boolean,
) {
    Row {
        popup.requestFor?.let { app ->
            TextButton(onClick = { onDismiss(); onAction(app.pkg) }, enabled = enabled, colors = buttonColors) {
                Text("Pedir liberação")
            }
        }
        TextButton(onClick = onDismiss, colors = buttonColors) { Text("OK") }
    }
}

/** Sends the typed name; only when it is not blank. */
@Composable
fun AppRequestConfirm(onSend: (String) -> Unit, enabled: Boolean, buttonColors: ButtonColors, text: String) {
    TextButton(onClick = { onSend(text) }, enabled = enabled && text.isNotBlank(), colors = buttonColors) { Text("Enviar") }
}

@Composable
fun AppRequestDismiss(onDismiss: () -> Unit, buttonColors: ButtonColors) {
    LauncherSlotLambda(1, onDismiss, buttonColors).invoke(currentComposer, 0)
}

@Composable
fun AppRequestTitle() {
    Text("Pedir um app")
}

@Composable
fun AppRequestField(text: String, onTextChange: (String) -> Unit) {
    OutlinedTextField(value = text, onValueChange = onTextChange, singleLine = true, label = { Text("Nome do app") })
}
