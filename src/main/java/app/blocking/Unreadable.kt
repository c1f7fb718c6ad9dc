package app.blocking

/**
 * A ParseResult that carries a reason string instead of an InstallState.
 */
data class Unreadable(val reason: String) : ParseResult
