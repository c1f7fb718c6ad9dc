package app.blocking2

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Passes a value on only when it differs from the last one passed ([last] is kept per collection),
 * so repeated equal values reach [downstream] once.
 */
class StateEmitter<T>(
    private val last: Ref.ObjectRef<Any?>,
    private val downstream: FlowCollector<T>,
    val kind: Int,
) : FlowCollector<T> {
    private var started = false

    override suspend fun emit(value: T) {
        if (started && last.element == value) return
        started = true
        last.element = value
        downstream.emit(value)
    }
}
