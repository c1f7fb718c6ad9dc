package app.ui

/** The Play Store install manager that a supervisor-lock release asks to check again. */
typealias JalreZoManager = jalrezo.InstallHelper
