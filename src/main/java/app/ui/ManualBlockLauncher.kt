package app.ui

import X.M_2
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity

class ManualBlockLauncher(private val activity: ManualBlockActivity) {
    suspend operator fun invoke() {
        // Each call builds a fresh collector bound to the same activity.
        M_2.l(activity, ManualBlockFlowCollector(activity)::invoke)
    }
}
