/*
 * Forwards each gateStatus value from the activity's codeEntryViewModel to a StateCollector built
 * with the activity and index 2.
 */
package app.ui

import app.blocking2.StateCollector
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity
import kotlinx.coroutines.CoroutineScope

class ManualBlockFlowCollector(private val activity: ManualBlockActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        activity.codeEntryViewModel.gateStatus.collect(StateCollector(activity, 2))
    }
}
