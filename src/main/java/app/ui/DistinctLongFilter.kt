/*
 * Drops each value equal to excluded and passes every other value to the downstream collector in
 * order.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards every value except [excluded] to [downstream].
 */
internal class DistinctLongFilter(
    private val downstream: FlowCollector<Long>,
    private val excluded: Long,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (value != excluded) {
            downstream.emit(value)
        }
    }
}
