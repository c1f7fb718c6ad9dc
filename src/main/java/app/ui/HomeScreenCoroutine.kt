package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

/**
 * Runs the activity's manual block collector through its l call, with the activity.
 */
internal suspend fun homeScreenCoroutine(activity: HomeActivity) {
    activity.l {
        activity.manualBlockCollector()
    }
}
