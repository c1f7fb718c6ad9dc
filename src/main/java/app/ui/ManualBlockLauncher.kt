/*
 * Runs ManualBlockFlowCollector while the activity is at least STARTED. repeatOnLifecycle cancels
 * it on stop and runs it again on each start.
 */
package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity

class ManualBlockLauncher(private val activity: ManualBlockActivity) {
    suspend operator fun invoke() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED, ManualBlockFlowCollector(activity)::invoke)
    }
}
