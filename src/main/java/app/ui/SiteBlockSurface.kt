/*
 * Shows a full-screen page with the text held in message centred above a button that calls the
 * activity's goHome. SiteBlockContent is the internal entry point and only forwards to the private
 * SiteBlockSurface.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity

@Composable
private fun SiteBlockSurface(
    activity: SiteBlockActivity,
    message: MutableState<String>,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Reading message.value subscribes this composable, so assigning a new string to the
            // state recomposes the page with it.
            Text(
                text = message.value,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            // A 48 dp gap separates the message from the button.
            Spacer(Modifier.height(48.dp))
            // The goHome reference is remembered per activity, so recompositions reuse the same
            // callback until the activity changes.
            Button(
                onClick = remember(activity) { activity::goHome },
            ) {
                Text("Voltar ao início")
            }
        }
    }
}

/** The site-block page for [activity], as ScreenContent's themed site-block branch shows it. */
@Composable
internal fun SiteBlockContent(activity: SiteBlockActivity, message: MutableState<String>) = SiteBlockSurface(activity, message)
