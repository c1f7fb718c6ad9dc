package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

/**
 * Runs HomeActivityCollector for this activity through its l call.
 */
suspend fun HomeLifecycleLambda(activity: HomeActivity) {
    activity.l { HomeActivityCollector(activity) }
}
