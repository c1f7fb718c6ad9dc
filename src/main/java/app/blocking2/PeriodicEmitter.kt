package app.blocking2

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/** Emits [Unit] to [flow] once a minute, forever. */
class PeriodicEmitter(private val flow: FlowCollector<Unit>) {
    suspend fun run() {
        while (true) {
            // The first emission is immediate. The delay lets cancellation end the loop.
            flow.emit(Unit)
            delay(60_000L)
        }
    }
}
