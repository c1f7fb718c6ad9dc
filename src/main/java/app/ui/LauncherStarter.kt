/*
 * Suspending callable that takes the launcher from the given SupervisorLockActivity and calls its
 * reportCrashLoop.
 */
package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity
import kotlinx.coroutines.CoroutineScope

class LauncherStarter(
    private val activity: SupervisorLockActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val launcher = activity.launcher
        launcher.reportCrashLoop()
    }
}
