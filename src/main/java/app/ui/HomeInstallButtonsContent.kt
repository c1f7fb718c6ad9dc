package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
private fun HomeInstallButtonsContent(
    state: HomePopup,
    onOpenNextRetryApp: () -> Unit,
    colors: ButtonColors,
    jalreZoStatusText: (AppInfo) -> String,
    isDeviceOwner: Boolean,
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Shown only when requestFor is set, and disabled for a device owner; a click calls
        // onOpenNextRetryApp, then jalreZoStatusText with the app.
        state.requestFor?.let {
            TextButton(onClick = {
                onOpenNextRetryApp()
                jalreZoStatusText(it)
            }, enabled = !isDeviceOwner, colors = colors, content = ButtonComposables.actionButtonContent)
        }
        // Always shown, and calls only onOpenNextRetryApp.
        TextButton(onClick = onOpenNextRetryApp, colors = colors, content = ButtonComposables.dismissButtonContent)
    }
}
