package app.compose.support

import androidx.activity.OnBackPressedCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.onCompletion
import kotlin.jvm.internal.Ref

class ProgressCollector(
    private val state: OnBackPressedCallback,
    private val collector: suspend (Flow<*>) -> Unit,
    private val onProgress: Channel<*>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!state.isEnabled) return
        val ranFlag = Ref.BooleanRef()
        val wrappedProgress = onProgress.consumeAsFlow().onCompletion { ranFlag.element = true }
        collector(wrappedProgress)
        check(ranFlag.element) { "You must collect the progress flow" }
    }
}
