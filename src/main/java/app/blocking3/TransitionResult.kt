package app.blocking3

import app.blocking.LockState

/**
 * A lock transition's new [state]. [reason] is set when the transition locks; [detail] is the
 * text reported for the lock.
 */
data class TransitionResult(val state: LockState, val reason: String? = null, val detail: String? = null)
