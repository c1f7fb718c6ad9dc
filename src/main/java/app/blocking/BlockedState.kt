package app.blocking

/** Why the foreground app is blocked, with the text the overlay shows. */
data class BlockedState(val reason: BlockReason, val message: String)
