/*
 * Compose wrappers around the Material 3 button and card. Through the JvmName, Java sees these
 * functions under the class name GuardianButton. GuardianButton only forwards to
 * showGuardianButton, so both draw the same button.
 */
@file:JvmName("GuardianButton")

package app.uikit

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun showGuardianButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // While enabled is false, the button ignores taps and onClick never runs.
    Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
}

@Composable
fun GuardianButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    showGuardianButton(text, onClick, modifier, enabled)

@Composable
fun GuardianCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Card(modifier = modifier) { content() }
}
