package app.ui

/** The most-used panel's lock button: opens the parents' code entry. */
fun GuardianViewModel.onCodeRequested() = navigate(Screen.CodeEntry)
