package app.compose.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.compose.widgets.NumberClamp

class ComposableWrapper(
    private val enabled: Boolean,
    private val content: @Composable () -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changedFlags: Int) {
        NumberClamp.enabledContent(enabled, content, composer, changed or 1)
    }
}
