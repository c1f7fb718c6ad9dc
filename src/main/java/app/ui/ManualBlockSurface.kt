/*
 * Fills the whole window with a Surface in the theme's surface color and renders
 * LauncherSlotLambda slot 2 inside it. The activity and state are passed through, and the lambda
 * is invoked directly with the current composer.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity

@Composable
fun ManualBlockSurface(activity: ManualBlockActivity, state: State<Any?>) {
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        LauncherSlotLambda(2, activity, state).invoke(currentComposer, 0)
    }
}
