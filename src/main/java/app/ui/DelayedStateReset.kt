/*
 * Waits four seconds, then clears this state back to null.
 */
package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun MutableState<Any?>.delayedStateReset() {
    delay(4_000)
    value = null
}
