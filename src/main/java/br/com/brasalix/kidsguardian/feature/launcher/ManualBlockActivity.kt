/*
 * Shows a block screen that the back button cannot close. It switches between a message view and a
 * code-entry view according to the view model's codeEntryMode flow. Both views read the same
 * HomeViewModel2 instance, so the errorState produced by submitting a code also appears in the
 * message view. The message view's buttons call contactCaregiver or enterCodeEntry, and the code
 * view submits through vm::submit. Whichever view is showing, the activity finishes itself once
 * awaitUnlock returns.
 */
package br.com.brasalix.kidsguardian.feature.launcher

import app.di.HiltComponentActivity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import app.blocking3.BlockedState
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.ui.HomeViewModel2
import app.uikit.CodeAction
import app.uikit.CodeEntryScreen.showCodeEntryScreen

/**
 * Tela "Aparelho bloqueado pelos responsáveis": mostra a mensagem do bloqueio ou a
 * entrada do código de desbloqueio de 6 dígitos do responsável.
 */
@AndroidEntryPoint
class ManualBlockActivity : HiltComponentActivity() {

    /**
     * viewModels() scopes the instance to this activity, so every accessor below returns the same
     * object across recompositions and configuration changes.
     */
    private val viewModelProvider: HomeViewModel2 by viewModels()
    @JvmName("getCodeEntryViewModel")
    internal fun getCodeEntryViewModel(): HomeViewModel2 = viewModelProvider
    /**
     * codeEntryViewModel and viewModel are aliases that both resolve through getCodeEntryViewModel
     * to that single instance.
     */
    internal val codeEntryViewModel get() = getCodeEntryViewModel()
    internal val viewModel get() = codeEntryViewModel

    @androidx.compose.runtime.Composable
    @JvmName("codeEntryContent")
    fun CodeEntry() {
        val vm = getCodeEntryViewModel()
        // The current error, which may be null, is passed as the screen message and updates on
        // each emission.
        val error by vm.errorState.collectAsState()
        showCodeEntryScreen(
            title = "Aparelho bloqueado pelos responsáveis",
            subtitle = "Digite o código de desbloqueio de 6 dígitos do responsável.",
            message = error,
            actions = listOf(CodeAction("Desbloquear", vm::submit)),
        )
    }

    @androidx.compose.runtime.Composable
    @JvmName("messageContent")
    fun Message() {
        val vm = getCodeEntryViewModel()
        // blockState needs an initial value, and BlockedState(null) makes the caregiver-locked
        // subtitle show until the first real state arrives.
        val state by vm.blockState.collectAsState(initial = BlockedState(null))
        val codeError by vm.errorState.collectAsState()
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Aparelho bloqueado pelos responsáveis",
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // A taskMode of null gives the caregiver-locked text, "on_approve" gives the
            // wait-for-approval text, and any other string gives the generic complete-the-task
            // text.
            val subtitle = when (state.taskMode) {
                null -> "Um responsável bloqueou o aparelho. Peça para ele liberar."
                "on_approve" -> "Conclua a tarefa e aguarde um responsável aprovar para liberar o aparelho."
                else -> "Conclua a tarefa pedida para liberar o aparelho."
            }
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
            if (codeError != null) {
                Spacer(Modifier.height(16.dp))
                // The !! is required because a delegated `by` property cannot be smart-cast after
                // the null check.
                Text(codeError!!, color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(48.dp))
            TextButton(onClick = { getCodeEntryViewModel().contactCaregiver() }) { Text("Fale com o responsável") }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = { getCodeEntryViewModel().enterCodeEntry() }) { Text("Tenho o código") }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // voltar não sai da tela de bloqueio
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Returning Unit consumes the press, and because the callback is enabled, the default
            // back handling that would finish the activity never runs.
            override fun handleOnBackPressed() = Unit
        })

        // The wait is bound to lifecycleScope, so it is cancelled if the activity is destroyed
        // first; otherwise the screen closes on unlock.
        lifecycleScope.launch {
            getCodeEntryViewModel().awaitUnlock()
            finish()
        }

        setContent {
            // Each change of codeEntryMode recomposes and swaps the whole screen between the two
            // views.
            val codeEntry by getCodeEntryViewModel().codeEntryMode.collectAsState()
            if (codeEntry) CodeEntry() else Message()
        }
    }
}
