package app.ui

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.blocking.LauncherAppearance
import kotlinx.coroutines.withContext

class AppIconLoader(
    private val source: LauncherConfig?,
    private val packageName: String,
    private val request: LauncherAppearance
) {
    suspend operator fun invoke(state: ProduceStateScope<ImageBitmap?>) {
        // Without a source the state is cleared to null, so no earlier icon stays shown.
        val source = source ?: run { state.value = null; return }
        // Loading runs on the V1.I_2.a context; a null bitmap also clears the state.
        val bitmap = withContext(V1.I_2.a) { IconLoadContinuation(source, packageName, request) }
        state.value = bitmap?.asImageBitmap()
    }
}
