package app.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/** Ticks at once and then every 15 seconds, for state re-evaluated on a timer. */
fun tickerFlow(): Flow<Unit> = flow { PeriodicEmitter.emitPeriodically(this) }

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
