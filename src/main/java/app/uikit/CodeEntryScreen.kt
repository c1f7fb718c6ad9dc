package app.uikit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A button under the code entry; [onSubmit] receives the typed code. */
data class CodeAction(val label: String, val onSubmit: (String) -> Unit)

/** Length of the caregiver codes typed on this screen. */
private const val CODE_LENGTH = 6

object CodeEntryScreen {
    /**
     * Full-screen entry of a 6-digit caregiver code on the numeric keypad. Each action submits the
     * typed code and clears it; actions stay disabled until all six digits are typed.
     */
    @JvmStatic
    @Composable
    fun showCodeEntryScreen(title: String?, subtitle: String, message: String?, actions: List<CodeAction>) {
        var code by rememberSaveable { mutableStateOf("") }
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        ) {
            if (title != null) Text(title, style = MaterialTheme.typography.headlineSmall)
            Text(subtitle, style = MaterialTheme.typography.bodyLarge)
            Text(
                (0 until CODE_LENGTH).joinToString(" ") { if (it < code.length) "●" else "○" },
                style = MaterialTheme.typography.headlineMedium,
            )
            if (message != null) Text(message, color = ErrorColor)
            NumericKeypad(
                onDigit = { if (code.length < CODE_LENGTH) code += it },
                onDelete = { code = code.dropLast(1) },
            )
            actions.forEach { action ->
                showGuardianButton(
                    text = action.label,
                    onClick = { action.onSubmit(code); code = "" },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = code.length == CODE_LENGTH,
                )
            }
        }
    }
}
