/*
 * Feeds each locked state from the activity's manual block to LockStateCollector, with 1 instead
 * of 0.
 */
package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

suspend fun ManualBlockCollector(activity: HomeActivity) {
    activity.manualBlock
        .lockedState
        .collect(LockStateCollector(activity, 1))
}
