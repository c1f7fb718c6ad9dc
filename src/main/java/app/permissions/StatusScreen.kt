/*
 * Builds the scrollable status screen from the view model's uiState flow. The same State object
 * goes to the pairing and permission content, each inside a card. An unpair button appears only
 * for a paired device whose state allows unpairing, and a click on it starts the unpair and then
 * the caller's onUnpaired callback.
 */
package app.permissions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.uikit.GuardianButton
import app.uikit.GuardianCard

@Composable
internal fun StatusScreen(
    onUnpaired: () -> Unit,
    viewModel: WizardViewModel = viewModel(),
) {
    // Passing the State rather than its value lets each child read uiState.value itself, and every
    // new emission triggers recomposition.
    val uiState = viewModel.uiState.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        Text("Status do Guardian", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        GuardianCard(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            PairingStatusContent(uiState)
        }
        GuardianCard(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            PermissionsContent(uiState)
        }
        // The button needs a non-null deviceToken and canUnpair to be true; either one alone is
        // not enough.
        if (uiState.value.deviceToken != null) {
            // Unpairing is offered only when the state allows it.
            if (uiState.value.canUnpair) {
                // onUnpaired runs right after unpair() returns, inside the same click handler.
                GuardianButton(
                    text = "Despareiar",
                    onClick = {
                        viewModel.unpair(); onUnpaired()
                    },
                    modifier = Modifier.padding(top = 24.dp),
                )
            }
        }
    }
}
