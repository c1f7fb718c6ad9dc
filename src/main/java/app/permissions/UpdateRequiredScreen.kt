/*
 * Shows a centred, full-screen notice whose only action is the caller's update callback. The
 * screen keeps no state of its own, so what happens after the tap depends entirely on what that
 * callback does.
 */
package app.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.uikit.showGuardianButton

/**
 * Screen telling the user that an update is required: a title, a short explanation and a single
 * "Atualizar agora" button that calls [onUpdate].
 */
@Composable
fun UpdateRequiredScreen(onUpdate: () -> Unit) {
    // Fills the screen with 24dp padding and centres the children both ways, so the title, text
    // and button stay stacked in the middle on any screen size.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Atualização obrigatória",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // The 16dp above and 32dp below set the explanation apart from the title and from the
        // button.
        Text(
            text = "Uma versão nova do Guardian foi liberada. Atualize para continuar usando.",
            modifier = Modifier.padding(top = 16.dp, bottom = 32.dp),
        )
        showGuardianButton(text = "Atualizar agora", onClick = onUpdate)
    }
}
