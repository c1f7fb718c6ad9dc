package app.compose.support

import M.p_2
import Y1.u_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlin.jvm.internal.Ref

class ProgressCollector(
    private val state: ProgressState,
    private val collector: suspend (Flow<*>) -> Unit,
    private val onProgress: ElementCollection,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!state.enabled) return
        val ranFlag = Ref.BooleanRef()
        val wrappedProgress = u_2(onProgress.channel.consumeAsFlow(), p_2(ranFlag, null, 1))
        collector(wrappedProgress)
        check(ranFlag.element) { "You must collect the progress flow" }
    }
}
