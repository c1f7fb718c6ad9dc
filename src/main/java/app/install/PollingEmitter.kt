package app.install

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits Unit at once and then again after every interval. */
class PollingEmitter(
    private val tickIntervalMs: Long,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        while (true) {
            // Never returns normally; it stops only through cancellation or an exception from
            // emit.
            collector.emit(Unit)
            delay(tickIntervalMs)
        }
    }
}
