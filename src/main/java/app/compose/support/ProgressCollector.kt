/*
 * Runs a suspend back handler with the progress channel exposed as a flow. Nothing runs while the
 * callback is disabled.
 */
package app.compose.support

import androidx.activity.OnBackPressedCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.onCompletion
import kotlin.jvm.internal.Ref

class ProgressCollector(
    private val callback: OnBackPressedCallback,
    private val onBack: suspend (Flow<*>) -> Unit,
    private val progressChannel: Channel<*>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!callback.isEnabled) return
        val ranFlag = Ref.BooleanRef()
        val wrappedProgress = progressChannel.consumeAsFlow().onCompletion { ranFlag.element = true }
        onBack(wrappedProgress)
        // onCompletion fires only when collection of the flow ends, so a handler that never
        // collected it fails here with IllegalStateException.
        check(ranFlag.element) { "You must collect the progress flow" }
    }
}
