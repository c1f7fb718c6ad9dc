package app.blocking3

/** The parent's current block command: [BlockedState], [TemporaryUnlock] or [NotBlocked]. */
sealed interface BlockMode

object NotBlocked : BlockMode

/** Play Store target: hidden (the other target is [VisibilityState]). */
object WindowClosed
