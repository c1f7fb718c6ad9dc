package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

class HomeActivityRef(
    val activity: HomeActivity,
    val which: Int,
) : () -> Any? {
    // The index selects which of the activity's values this producer returns.
    override fun invoke(): Any? {
        // Indices 3 and 4 repeat 0 and 1. Any other index, negatives included, returns b().
        return when (which) {
            0 -> activity.a()
            1 -> activity.c()
            2 -> activity.b()
            3 -> activity.a()
            4 -> activity.c()
            else -> activity.b()
        }
    }
}
