package app.blocking

/** Why the foreground app is blocked, with the text the overlay shows. */
data class BlockedState(@JvmField val reason: BlockReason, @JvmField val message: String) : BlockState
