package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity

class ManualBlockAccessor(private val activity: ManualBlockActivity, private val index: Int) : () -> Any {
    /**
     * Indexes 0 and 1 pick fixed calls; any other index, negatives included, falls back to vmFactory().
     */
    override operator fun invoke(): Any = when (index) {
        0 -> activity.vmStore()
        1 -> activity.vmExtras()
        else -> { activity.vmFactory() }
    }
}
