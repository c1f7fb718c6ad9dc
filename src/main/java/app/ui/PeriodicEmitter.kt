package app.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

object PeriodicEmitter {
    suspend fun emitPeriodically(collector: FlowCollector<Unit>) {
        // Emits at once, then every 15 seconds, until the collecting coroutine is cancelled at
        // emit or delay.
        do {
            collector.emit(Unit)
            delay(15000L)
        } while (true)
    }
}
