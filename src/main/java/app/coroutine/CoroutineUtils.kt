package app.coroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

object CoroutineUtils {
    // Each collection reads the source afresh and passes a value on only when it differs from the last.
    fun <T> lazily(flow: Flow<T>): Flow<T> = flow.distinctUntilChanged()
}
