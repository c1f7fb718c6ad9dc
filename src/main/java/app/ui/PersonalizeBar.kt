/*
 * Draws a full-width row with a white "Cancelar" text button at the start and a tonal "Salvar"
 * button at the end. The caller supplies both click callbacks and the enabled state, and the save
 * button takes its colors from the passed ColorScheme.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PersonalizeBar(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    enabled: Boolean,
    scheme: ColorScheme,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(
            onClick = onCancel,
            colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
        ) { Text("Cancelar") }
        // The weighted spacer takes all leftover width, which pushes the save button to the row's
        // end.
        Spacer(Modifier.weight(1f))
        // Only the save button uses enabled, so cancel stays clickable. When disabled, save keeps
        // its container hue at 60% alpha and its text at 70% alpha instead of the default greyed
        // look.
        FilledTonalButton(
            onClick = onConfirm,
            enabled = enabled,
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = scheme.primaryContainer,
                contentColor = scheme.onPrimaryContainer,
                disabledContainerColor = scheme.primaryContainer.copy(alpha = 0.6f),
                disabledContentColor = scheme.onPrimaryContainer.copy(alpha = 0.7f),
            ),
        ) { Text("Salvar") }
    }
}
