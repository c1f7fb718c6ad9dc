/*
 * Feeds each supervisor-active value from the home view model to LockStateCollector with 0.
 */
package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

suspend fun HomeActivityCollector(activity: HomeActivity) {
    activity.homeViewModel
        .supervisorActive
        .collect(LockStateCollector(activity, 0))
}
