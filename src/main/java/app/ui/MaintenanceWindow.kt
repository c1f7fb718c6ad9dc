package app.ui

import app.install.ControlAppsCleanupTask
import app.install.ScreenViewModel
import app.install.SupervisorLockController
import app.guardian.policy.DpmGateway
import kotlinx.coroutines.Job

/**
 * The maintenance window a parent code opens: the apps-control restriction ("no_control_apps") is
 * lifted, store.controlAppsRelease holds its end and releaseJob re-adds it when the window ends.
 */
internal class RestrictionNotices(private val gw: DpmGateway) {
    fun clear(restriction: String) = gw.clearRestriction(restriction)
}

internal val MaintenanceController.notices get() = RestrictionNotices(lockManager)
internal val MaintenanceController.state: ScreenViewModel get() = store
internal val ScreenViewModel.endsAt get() = controlAppsRelease
/** Re-evaluates the policy, which excuses "no_control_apps" while the release lies ahead. */
internal fun ScreenViewModel.persist() = emitEvent()
internal var MaintenanceController.job: Job?
    get() = releaseJob
    set(value) { releaseJob = value }
internal suspend fun MaintenanceController.runWindow() = ControlAppsCleanupTask(this).run()
internal val SupervisorLockController.Companion.WINDOW get() = MAINTENANCE_INTERVAL
