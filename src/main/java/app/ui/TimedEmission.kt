/*
 * Dispatches each call by the kind fixed at construction; kinds 0 and 1 cast the value to a
 * nullable Instant, any other kind to an array.
 */
package app.ui

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import status.AbsentStatus

// Flow transforms selected by kind: emit an instant and re-emit once it is reached,
// or emit the first value that is not absent.
internal class TimedEmission(private val kind: Int) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (kind) {
            0 -> emitThenWait(collector, value as Instant?)
            1 -> emitThenRepeat(collector, value as Instant?)
            else -> emitFirstOther(collector, value as Array<Any?>)
        }
    }

    private suspend fun emitThenWait(collector: FlowCollector<Any?>, instant: Instant?) {
        collector.emit(instant)
        if (instant != null) {
            // Negative once the instant has passed, so null follows immediately; an instant 1500
            // ms ahead waits 1500 ms first.
            val delayMillis = Duration.between(Instant.now(), instant).toMillis()
            if (delayMillis > 0L) delay(delayMillis)
            collector.emit(null)
        }
    }

    private suspend fun emitThenRepeat(collector: FlowCollector<Any?>, instant: Instant?) {
        collector.emit(instant)
        if (instant != null) {
            // A past instant clamps to zero, so the same instant is emitted twice back to back.
            val delayMillis = Duration.between(Instant.now(), instant).toMillis().coerceAtLeast(0L)
            delay(delayMillis)
            collector.emit(instant)
        }
    }

    private suspend fun emitFirstOther(collector: FlowCollector<Any?>, values: Array<Any?>) {
        val absent = AbsentStatus
        // Falls back to AbsentStatus when the array is empty or holds only it.
        collector.emit(values.firstOrNull { it != absent } ?: absent)
    }
}
