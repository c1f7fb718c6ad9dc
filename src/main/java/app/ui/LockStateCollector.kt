/*
 * Turns each emitted Boolean into a launcher action chosen by kind, and a false emission never
 * triggers anything.
 */
package app.ui

import app.util.notifyLockChanged
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import kotlinx.coroutines.flow.FlowCollector

class LockStateCollector(
  private val activity: HomeActivity,
  private val kind: Int,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    when (kind) {
      0 -> {
        // Kind 0: true launches the lock screen unless the breaker is tripped, and then reports a
        // crash loop instead.
        val isTripped = activity.lockLauncher.isBreakerTripped()
        if (value && !isTripped) activity.lockLauncher.launchLockScreen()
        else if (value) activity.lockLauncher.reportCrashLoop()
      }
      else -> if (value) notifyLockChanged(activity)
    }
  }
}
