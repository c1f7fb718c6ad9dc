/*
 * Draws the full-screen lock for SupervisorLockActivity. A code-entry screen shows the given state
 * as its message and offers a single Liberar action that forwards to the lock view model's submit.
 * A Discador button at the bottom calls the activity's openDialer.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.uikit.CodeAction
import app.uikit.CodeEntryScreen.showCodeEntryScreen
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity

@Composable
fun LockScreenContent(activity: SupervisorLockActivity, state: String?) {
    val viewModel = activity.lockViewModel
    val onSubmit = viewModel::submit
    // With top-start alignment the code-entry screen sits at the top, while the button sets its
    // own bottom-center alignment.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        showCodeEntryScreen(
            title = "Aparelho bloqueado pelos responsáveis",
            subtitle = "Detectamos uma tentativa de burlar as regras. Peça para um responsável liberar.",
            message = state,
            actions = listOf(CodeAction("Liberar", onSubmit)),
        )
        val onOpenDialer = activity::openDialer
        OutlinedButton(
            onClick = onOpenDialer,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 24.dp),
        ) {
            Text("Discador")
        }
    }
}
