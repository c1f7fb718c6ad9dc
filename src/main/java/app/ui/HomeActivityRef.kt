package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

class HomeActivityRef(
    val activity: HomeActivity,
    val which: Int,
) : () -> Any? {
    // The index selects which of the activity's values this producer returns.
    override fun invoke(): Any? {
        // Indices 3 and 4 repeat 0 and 1. Any other index, negatives included, returns vmFactory().
        return when (which) {
            0 -> activity.vmStore()
            1 -> activity.vmExtras()
            2 -> activity.vmFactory()
            3 -> activity.vmStore()
            4 -> activity.vmExtras()
            else -> activity.vmFactory()
        }
    }
}
