package app.blocking3

import app.blocking.LockState

/** A lock transition's new [state]; [lockedBy] and [reason] are set when it locked. */
data class TransitionResult(val state: LockState, val lockedBy: String? = null, val reason: String? = null)
