package ui

/** The supervisor-lock screen's view model. */
typealias LockViewModel = app.ui.SupervisorLockStore
