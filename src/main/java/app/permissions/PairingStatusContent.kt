/*
 * Renders the pairing card body as a padded column with a bold title, a connection label and an
 * optional child line, all read from the shared StatusUiState.
 */
package app.permissions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun PairingStatusContent(uiState: State<StatusUiState>) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Pareamento", fontWeight = FontWeight.SemiBold)
        // Only the presence of deviceToken decides the label, so a non-null token shows
        // "Conectado" even if childId is null.
        Text(
            text = if (uiState.value.deviceToken != null) "Conectado" else "Não pareado",
            modifier = Modifier.padding(top = 4.dp),
        )
        // Skipped when childId is null, so this line can also appear under "Não pareado".
        uiState.value.childId?.let { childId ->
            Text("Filho: $childId", modifier = Modifier.padding(top = 4.dp))
        }
    }
}
