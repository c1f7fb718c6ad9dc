package app.ui

/** A launcher tile: the apps grid and the suggestions use the same model. */
typealias AppInfo = HomeTile

/** The result of merging a panel appearance into the local one. */
internal typealias AppearanceMerge = Reconciled

/** The footer's update line. */
typealias UpdateState = UpdateFooter

/** The icon loader the launcher draws its tiles with. */
internal typealias LauncherConfig = IconLoader
