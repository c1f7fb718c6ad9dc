/*
 * Shows one of several small Compose screens, picked by version, with immediate cast to the type
 * that branch expects; a mismatched pair throws ClassCastException during composition. Branches 3,
 * 5 and the fallback read the launcher appearance flow and wrap their screen in GuardianTheme.
 */
package app.ui

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.blocking.IconStyle
import app.blocking.LauncherAppearance
import app.uikit.GuardianTheme
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import br.com.brasalix.kidsguardian.ui.MainActivity
import br.com.brasalix.kidsguardian.ui.GuardianApp

@Composable
internal fun ScreenContent(version: Int, immediate: Any?) {
    when (version) {
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val state = immediate as MutableState<String>
            // Reading state.value here subscribes this composable to the state, so every edit
            // written back by onValueChange recomposes the field with the new text.
            val value = state.value
            OutlinedTextField(
                value = value,
                onValueChange = { state.value = it },
                singleLine = true,
                label = { Text("Código dos pais") }
            )
        }

        1 -> Text(immediate as String)
        2 -> Text((immediate as Item).message)
        3 -> {
            val activity = immediate as ManualBlockActivity
            // LauncherAppearance.Default is shown until the flow's first emission, and collection
            // pauses while the lifecycle is below STARTED.
            val appearance = activity.viewModel.appearance.collectAsStateWithLifecycle(LauncherAppearance.Default)
            val uiState = activity.viewModel.uiState.collectAsStateWithLifecycle()
            GuardianTheme(appearance = appearance.value, content = { ManualBlockSurface(activity, uiState) })
        }

        // The when is used as a value, so it must cover every IconStyle constant; adding a
        // constant breaks compilation here until it gets a label.
        4 -> Text(
            text = when (immediate as IconStyle) {
                IconStyle.ORIGINAL -> "Originais"
                IconStyle.TEMATICO -> "Temáticos"
            }
        )
        5 -> {
            val activity = immediate as SiteBlockActivity
            val appearance = activity.prefs.appearance.collectAsStateWithLifecycle(LauncherAppearance.Default)
            GuardianTheme(appearance = appearance.value, content = { SiteBlockContent(activity, activity.message) })
        }
        else -> {
            val activity = immediate as MainActivity
            val appearance by activity.prefs.appearance.collectAsState(initial = null)
            // A delegated property cannot be smart-cast, so it is copied to a local before the
            // null check.
            val current = appearance
            // Nothing is composed until the appearance flow first emits, because its initial value
            // is null.
            if (current != null) {
                GuardianTheme(appearance = current) {
                    GuardianApp()
                }
            }
        }
    }
}
