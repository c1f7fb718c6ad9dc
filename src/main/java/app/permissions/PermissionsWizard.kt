/*
 * Shows a step-by-step screen that asks for the special permissions one at a time, in the order of
 * requiredPermissions. It draws its state from PermissionsViewModel and refreshes that state each
 * time the screen resumes, through a lifecycle observer, so that a return from system settings
 * updates the progress. The caller does the actual request through onRequestPermission and leaves
 * the screen through onFinished, which runs when every permission is granted or when the user
 * skips after the critical ones.
 */
package app.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.permission.SpecialPermission
import app.uikit.showGuardianButton

/**
 * The order of this list is the order in which the wizard asks, and its size is the total in the
 * progress line.
 */
val requiredPermissions = listOf(
    SpecialPermission.OVERLAY,
    SpecialPermission.USAGE_STATS,
    SpecialPermission.ACCESSIBILITY,
    SpecialPermission.DEVICE_ADMIN,
    SpecialPermission.BATTERY_OPTIMIZATION
)

@Composable
fun PermissionsWizardScreen(
    onFinished: () -> Unit,
    onRequestPermission: (SpecialPermission) -> Unit,
    viewModel: PermissionsViewModel = viewModel()
) {
    val state by viewModel.state.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Re-check the permissions whenever the screen resumes
    DisposableEffect(lifecycleOwner) {
        // Handler 0 calls refresh() on ON_RESUME, so coming back from system settings refreshes the
        // state.
        val observer = LifecycleObserverAdapter(viewModel, 0)
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a left screen or a new lifecycle owner from still
        // calling refresh.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    if (state.completed) {
        // Keyed on Unit, onFinished runs once while this branch stays in composition, and the
        // return means nothing else is drawn.
        LaunchedEffect(Unit) { onFinished() }
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Permissão: ${state.current.name}",
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold
        )
        // current always comes from requiredPermissions, which the first five branches cover, and
        // the else branch handles any other SpecialPermission value.
        val description = when (state.current) {
            SpecialPermission.OVERLAY -> "Permite mostrar a tela de bloqueio sobre apps proibidos."
            SpecialPermission.USAGE_STATS -> "Necessária para detectar qual app está em primeiro plano."
            SpecialPermission.ACCESSIBILITY -> "Acelera bloqueio em tempo real (latência <500ms)."
            SpecialPermission.DEVICE_ADMIN -> "Impede desinstalação por crianças."
            SpecialPermission.BATTERY_OPTIMIZATION -> "Mantém o serviço ativo em segundo plano."
            else -> "Permite alertas críticos (sirene, atualização)."
        }
        Text(
            text = description,
            modifier = Modifier.padding(vertical = 16.dp)
        )
        // granted holds only required permissions, so this count never goes above the total, for
        // example 3/5.
        Text(
            text = "Concedidas: ${state.granted.size}/${requiredPermissions.size}",
            modifier = Modifier.padding(bottom = 24.dp)
        )
        // The click only hands the current permission to the caller, and the new status appears
        // when the screen resumes and refreshes.
        showGuardianButton(text = "Conceder permissão", onClick = { onRequestPermission(state.current) })
        showGuardianButton(
            text = "Já concedi (verificar)",
            onClick = { viewModel.refresh() },
            modifier = Modifier.padding(top = 8.dp)
        )
        // Shown only once every critical permission is granted, and leaves the wizard even though
        // other permissions are still pending.
        if (state.canContinue) {
            showGuardianButton(
                text = "Concluir (pular o restante)",
                onClick = onFinished,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}
