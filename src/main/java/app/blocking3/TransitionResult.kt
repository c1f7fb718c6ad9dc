package app.blocking3

import app.blocking.LockState

/**
 * A lock transition's new [state]. [reason] is set when the transition locks; [detail] is the
 * text reported for the lock, the reason itself unless the transition words it otherwise.
 */
data class TransitionResult(val state: LockState, val reason: String? = null, val detail: String? = reason)
