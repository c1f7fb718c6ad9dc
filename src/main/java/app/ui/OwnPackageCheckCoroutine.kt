/*
 * Builds the launcher app-list state from a device plan, a catalog, the view model's own package
 * and a Play access flag.
 */
package app.ui

import app.blocking.AppDescriptor
import app.blocking.DevicePlan
import jalrezo.buildAppList as buildAppListState

/**
 * Returns Any?, so callers must cast the result to the list state they expect.
 */
internal suspend fun ownPackageCheck(plan: DevicePlan, catalog: AppDescriptor, playAccessAllowed: Boolean, viewModel: LauncherViewModel): Any? =
    runCatching {
        // Any exception while building the list yields AppListState.EMPTY.
        buildAppListState(plan, catalog, viewModel.ownPackage, playAccessAllowed)
    }.getOrElse { AppListState.EMPTY }
