/*
 * Shows an install text button that passes the current text to onClick through a kind 0
 * ActionCallbacks.
 */
package app.ui

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun HomeInstallButton(
    onClick: (String) -> Unit,
    busy: Boolean,
    colors: ButtonColors,
    text: MutableState<String>,
) {
    // Remembered per onClick only, so a new text state with the same onClick keeps the old
    // callback.
    @Suppress("UNCHECKED_CAST")
    val onClickAction = remember(onClick) { ActionCallbacks(0, onClick, text) } as () -> Unit
    // The button is active only when busy is false and text holds non-whitespace text.
    TextButton(onClick = onClickAction, enabled = !busy && text.value.trim().isNotEmpty(), colors = colors) { Text("Instalar") }
}
