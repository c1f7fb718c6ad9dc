package app.blocking3

/** Updated state plus an optional [detail] (null when there is none). */
data class Outcome(val state: FailureState, val detail: String? = null)
