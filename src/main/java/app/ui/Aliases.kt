package app.ui

/** A launcher tile: the apps grid and the suggestions use the same model. */
typealias AppInfo = HomeTile

/** The result of merging a panel appearance into the local one. */
internal typealias AppearanceMerge = Reconciled
