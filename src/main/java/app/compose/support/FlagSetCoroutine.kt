package app.compose.support

import kotlinx.coroutines.CoroutineScope

class FlagSetCoroutine(
    private val owner: ProgressState,
    private val value: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!value && owner.enabled) owner.collection?.cancel()
        owner.enabled = value
        owner.callback?.invoke()
    }
}
