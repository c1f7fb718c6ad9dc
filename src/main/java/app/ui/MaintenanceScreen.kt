/*
 * Renders a scrollable maintenance panel whose buttons either call the caller's callbacks or call
 * GuardianViewModel actions. Toggle labels are read from the view model's unlock and maintenance
 * flows, so each label changes only after its flow emits a new value. A short status message is
 * kept in local state, shown at the bottom and cleared after 2.5 seconds.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.uikit.GuardianButton
import kotlinx.coroutines.delay

@Composable
fun MaintenanceScreen(
    viewModel: GuardianViewModel,
    showStrategy: Boolean,
    onOpenStatus: () -> Unit,
    onOpenSettings: () -> Unit,
    onCheckUpdate: () -> Unit,
) {
    val releaseAll by viewModel.unlockFlow.collectAsState()
    val launcherOff by viewModel.maintenanceFlow.collectAsState()
    val strategy by viewModel.limitPrefs.collectAsState(initial = null)
    var message: String? by remember { mutableStateOf<String?>(null) }

    // Clears the message after it has been shown for a while
    message?.let { current ->
        LaunchedEffect(current) {
            // The effect is keyed on the message text, so a new message cancels the running timer
            // and starts a fresh 2.5-second one. Setting the same text again while it is still
            // shown does not restart the timer.
            delay(2500)
            message = null
        }
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Manutenção", style = MaterialTheme.typography.headlineSmall)
        Text("Sessão de manutenção ativa por 15 minutos.")

        GuardianButton("Status do Guardian", onOpenStatus, Modifier.fillMaxWidth())
        GuardianButton("Abrir Configurações", onOpenSettings, Modifier.fillMaxWidth())
        GuardianButton(
            "Verificar atualização",
            {
                // Removes any previous message so an old USB result is not shown next to the
                // update check.
                message = null
                onCheckUpdate()
            },
            Modifier.fillMaxWidth(),
        )
        GuardianButton(
            if (launcherOff) "Reativar launcher" else "Sair do launcher",
            viewModel::toggleLauncher,
            Modifier.fillMaxWidth(),
        )
        GuardianButton(
            if (releaseAll) "Reativar bloqueios" else "Liberar tudo",
            viewModel::toggleReleaseAll,
            Modifier.fillMaxWidth(),
        )
        // The returned string, or null, replaces the message, and null shows nothing.
        GuardianButton(
            "Liberar depuração USB por 1h",
            { message = viewModel.requestUsbDebugging() },
            Modifier.fillMaxWidth(),
        )

        if (showStrategy) {
            // Only an exact "HIDE" counts as HIDE, and the button then offers SUSPEND. Null or any
            // other value counts as SUSPEND and offers HIDE.
            val currentStrategy = if (strategy == "HIDE") "HIDE" else "SUSPEND"
            val nextStrategy = if (currentStrategy == "SUSPEND") "HIDE" else "SUSPEND"
            GuardianButton(
                "Estratégia: $currentStrategy (trocar para $nextStrategy)",
                { viewModel.setLimitStrategy(nextStrategy) },
                Modifier.fillMaxWidth(),
            )
        }

        message?.let { Text(it) }
        TextButton(onClick = viewModel::back) { Text("Voltar") }
    }
}
