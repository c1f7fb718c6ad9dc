package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

/**
 * Runs HomeActivityCollector for this activity through its repeatWhileStarted call.
 */
suspend fun HomeLifecycleLambda(activity: HomeActivity) {
    activity.repeatWhileStarted { HomeActivityCollector(activity) }
}
