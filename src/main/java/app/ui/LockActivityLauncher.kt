/*
 * Whenever the activity is at least started, collects the lock view model's state into a
 * StateCollector of kind 3, cancelling collection when it stops and restarting it on return.
 */
package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.blocking2.StateCollector
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity

internal suspend fun SupervisorLockActivity.launchLockActivity() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        lockViewModel.state.collect(
            StateCollector(this@launchLockActivity, 3),
        )
    }
}
