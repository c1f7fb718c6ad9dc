package app.blocking2

import android.app.Activity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Closes a block screen once its locked flag reads false: [kind] 2 is the manual block, 3 the
 * supervisor lock. Both screens show only while their lock holds.
 */
class StateCollector(private val activity: Activity, val kind: Int) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) activity.finish()
    }
}
