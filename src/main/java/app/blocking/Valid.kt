package app.blocking

/**
 * A ParseResult that wraps an InstallState, the counterpart of Unreadable's reason.
 */
data class Valid(val state: InstallState) : ParseResult
