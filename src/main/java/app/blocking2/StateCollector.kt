package app.blocking2

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a locked/connected flag. With an activity it closes a block screen once its locked flag reads false
 * ([kind] 2 is the manual block, 3 the supervisor lock). With a counter it watches a socket's connected state for
 * its reconnect loop: a connection resets the failed-attempt counter; while disconnected the counter is kept at or
 * below [kind], the limit, so the backoff stays bounded.
 */
class StateCollector private constructor(
    private val activity: Activity?,
    private val counter: AtomicInteger?,
    val kind: Int,
) : FlowCollector<Boolean> {
    constructor(activity: Activity, kind: Int) : this(activity, null, kind)

    constructor(counter: AtomicInteger, limit: Int) : this(null, counter, limit)

    override suspend fun emit(value: Boolean) {
        val attempts = counter
        if (attempts != null) {
            if (value) attempts.set(0) else attempts.updateAndGet { minOf(it, kind) }
        } else if (!value) {
            activity!!.finish()
        }
    }
}
