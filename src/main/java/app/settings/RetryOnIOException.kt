/*
 * Helps a flow collector recover from failed reads by logging the failure, emitting a fallback
 * value and pausing before a retry.
 */
package app.settings

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

internal suspend inline fun <T> FlowCollector<T>.retryOnIOException(
    cause: Throwable,
    attempt: Long,
    crossinline onFailure: (IOException, Long) -> Unit,
    crossinline fallback: () -> T
): Boolean {
    // Only IOException is handled; for any other cause this returns false and emits nothing.
    if (cause is IOException) {
        onFailure(cause, attempt)
        emit(fallback())
        delay(1000L)
        return true
    }
    return false
}
