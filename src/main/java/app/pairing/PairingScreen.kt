/*
 * Shows the pairing code from PairingViewModel's UI state and calls onPaired once that state
 * reports the device as paired. Each new state emission recomposes the screen. The card shows at
 * most one of a spinner, an error text or the code. A notice line and a fixed waiting message sit
 * below the card.
 */
package app.pairing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.uikit.GuardianCard

@Composable
fun PairingScreen(
    onPaired: () -> Unit,
    viewModel: PairingViewModel = viewModel()
) {
    // Because state is a delegated property, later reads go through the delegate, which is why
    // fields are copied into locals before null checks.
    val state by viewModel.uiState.collectAsState()

    // Keyed on isPaired, so the effect restarts only when the flag changes, not on every
    // recomposition; onPaired runs when the flag turns true, or on first composition if it is
    // already true.
    LaunchedEffect(state.isPaired) {
        if (state.isPaired) onPaired()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Pareie este dispositivo",
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold
        )

        Text(
            text = "Digite este código no painel web do responsável.",
            modifier = Modifier.padding(top = 8.dp, bottom = 32.dp)
        )

        GuardianCard(
            modifier = Modifier.padding(vertical = 16.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Locals allow smart casts of error and code to non-null String, which is not
                // possible on a property read through the delegate.
                val loading = state.isLoading
                val error = state.error
                val code = state.code
                // Branch order sets priority: with isLoading true and an error set, only the
                // spinner shows; with no loading, error or code, the card stays empty.
                when {
                    loading -> {
                        CircularProgressIndicator()
                    }
                    error != null -> {
                        Text(
                            text = error,
                            fontSize = 14.sp
                        )
                    }
                    code != null -> {
                        Text(
                            text = code,
                            fontSize = 48.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }

        val notice = state.notice
        // The notice is outside the card's branches, so it can appear together with the code, an
        // error or the spinner.
        if (notice != null) {
            Text(
                text = notice,
                modifier = Modifier.padding(top = 8.dp),
                fontSize = 14.sp
            )
        }

        // Shown in every state, including while loading or after an error.
        Text(
            text = "Aguardando pareamento...",
            modifier = Modifier.padding(top = 24.dp)
        )
    }
}
