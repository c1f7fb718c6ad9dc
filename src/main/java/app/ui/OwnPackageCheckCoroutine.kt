package app.ui

import app.blocking.AppDescriptor
import app.blocking.DevicePlan
import jalrezo.buildAppList as buildAppListState

internal suspend fun ownPackageCheck(step: DevicePlan, settings: AppDescriptor, current: Boolean, owner: LauncherViewModel): Any? =
    runCatching {
        // Any exception while building the list yields AppListState.EMPTY.
        buildAppListState(step, settings, owner.ownPackage, current)
    }.getOrElse { AppListState.EMPTY }
