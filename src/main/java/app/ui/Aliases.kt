package app.ui

/** A launcher tile: the apps grid and the suggestions use the same model. */
typealias AppInfo = HomeTile

/** The result of merging a panel appearance into the local one. */
internal typealias AppearanceMerge = Reconciled

/** The launcher grid state. */
typealias AppListState = HomeUi

/** The launcher host's screens: one enum under the names its callers use. */
typealias Destination = Screen
typealias HomeMode = Screen
typealias Route = Screen


/** The personalize view model, under the names its screens and steps use. */
internal typealias PersonalizeViewModel = HomeViewModel
internal typealias AppearanceViewModel = HomeViewModel
internal typealias ClickHandler = HomeViewModel


/** The maintenance window's owner. */
typealias MaintenanceController = app.install.SupervisorLockController
