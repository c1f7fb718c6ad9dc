package app.wallpaper.state

import androidx.compose.runtime.ProduceStateScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Collects [flow] into this state while the lifecycle is at least [minActiveState]. With an empty
 * [context] the collection runs in the current coroutine, otherwise it runs inside [withContext].
 */
internal suspend fun <T> ProduceStateScope<T>.ProduceStateRunner(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    context: CoroutineContext,
    flow: Flow<T>,
) {
    // The block is cancelled when the lifecycle drops below minActiveState and started again once
    // it returns, so the flow is collected afresh each time.
    lifecycleOwner.repeatOnLifecycle(minActiveState) {
        // An empty context skips withContext and collects in place.
        if (context == EmptyCoroutineContext) flow.collect { value = it } else withContext(context) { flow.collect { value = it } }
    }
}
