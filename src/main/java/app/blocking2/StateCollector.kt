package app.blocking2

<<<<<<< HEAD
import android.app.Activity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Closes a block screen once its locked flag reads false: [kind] 2 is the manual block, 3 the
 * supervisor lock. Both screens show only while their lock holds.
 */
class StateCollector(private val activity: Activity, val kind: Int) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) activity.finish()
=======
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Watches a socket's connected state for its reconnect loop: a connection resets the shared
 * failed-attempt [counter]; while disconnected the counter is kept at or below [limit], so the
 * backoff stays bounded.
 */
class StateCollector(private val counter: AtomicInteger, private val limit: Int) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) counter.set(0) else counter.updateAndGet { minOf(it, limit) }
>>>>>>> feat2
    }
}
