package app.ui

import app.blocking2.DispatchingCollector
import br.com.brasalix.kidsguardian.feature.monitoring.TransformingCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

/**
 * The variant decides how source is cast in collect. A mismatched pair fails with
 * ClassCastException only when collection starts, not at construction.
 */
class CollectorWrapper(
    private val source: Any,
    private val variant: Int   // seleciona a variante de coleta
) : Flow<Any?> {

    constructor(source: Flow<*>) : this(source, 1)

    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(block, 4)

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Any unlisted variant, such as 8, expects an array of flows. It emits their latest values
        // as one list, starting once every flow has emitted.
        when (variant) {
            0 -> (source as Flow<Any?>).collect(DispatchingCollector(collector, 1))
            1 -> (source as Flow<Any?>).collect(DispatchingCollector(collector))
            2 -> (source as Flow<Any?>).collect(DispatchingCollector(collector, 5))
            3 -> (source as Flow<Any?>).collect(DispatchingCollector(collector, 9))
            4 -> {
                // Executa o bloco através de um coletor seguro.
                flow(source as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
            }
            7 -> (source as Flow<Any?>).collect(TransformingCollector(collector, 3))
            5 -> coroutineScope {
                (source as suspend CoroutineScope.(FlowCollector<Any?>) -> Unit).invoke(this, collector)
            }
            6 -> (source as Flow<Any?>).collect(DispatchingCollector(collector, 29))
            else -> combine(*(source as Array<Flow<Any?>>)) { values -> values.toList() }
                .collect(collector)
        }
    }
}
