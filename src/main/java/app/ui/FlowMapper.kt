/*
 * Wraps the caller's collector in a DispatchingCollector with a fixed code for indexes 0, 1, 2 and
 * any other value, or in a StateEmitter for index 3.
 */
package app.ui

import app.blocking2.DispatchingCollector
import app.blocking2.StateEmitter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [upstream] through the collector selected by [index].
 */
internal class FlowMapper<T>(
    private val upstream: Flow<T>,
    private val index: Int,
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        @Suppress("UNCHECKED_CAST", "NAME_SHADOWING") val collector = collector as FlowCollector<Any?>
        when (index) {
            0 -> upstream.collect(DispatchingCollector(collector, 2))
            1 -> upstream.collect(DispatchingCollector(collector, 8))
            2 -> upstream.collect(DispatchingCollector(collector, 14))
            3 -> {
                // A fresh empty reference is made on each collect, so separate collections never
                // share it.
                val ref = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                upstream.collect(StateEmitter(ref, collector, 2))
            }
            else -> upstream.collect(DispatchingCollector(collector, 27))
        }
    }
}
