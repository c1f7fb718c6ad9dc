package app.ui

/** The supervisor-lock screen's view model, under the name its code action uses. */
typealias CodeViewModel = SupervisorLockStore

/** The manual-block screen's view model, under the name its code action uses. */
internal typealias LoginViewModel = HomeViewModel2
