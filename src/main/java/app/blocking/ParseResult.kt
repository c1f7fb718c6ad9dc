package app.blocking

/** The stored install state as read: [Valid], [Unreadable] or [Absent]. */
sealed interface ParseResult

/** Nothing stored yet. */
object Absent : ParseResult
