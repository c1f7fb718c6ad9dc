/*
 * Emits Unit at once, then every 15 seconds until cancelled.
 */
package app.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Unit>.periodicEmitCoroutine() {
    while (true) {
        emit(Unit)
        delay(15_000)
    }
}
