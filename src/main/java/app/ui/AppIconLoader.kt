/*
 * Loads one package's launcher icon for a Compose produceState block. The work is handed to
 * IconLoadContinuation with the given appearance, and the result is converted to an ImageBitmap
 * before it is published.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.blocking.LauncherAppearance
import kotlinx.coroutines.withContext

internal class AppIconLoader(
    private val source: IconLoader?,
    private val packageName: String,
    private val appearance: LauncherAppearance
) {
    suspend operator fun invoke(state: ProduceStateScope<ImageBitmap?>) {
        // With no source there is no icon, so the state is cleared and nothing runs on IO.
        val source = source ?: run { state.value = null; return }
        // Loading runs on the IO dispatcher; a null bitmap also clears the state.
        val bitmap = withContext(Dispatchers.IO) { IconLoadContinuation(source, packageName, appearance) }
        state.value = bitmap?.asImageBitmap()
    }
}
