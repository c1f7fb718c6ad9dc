package app.install

import app.blocking3.BlockMode
import app.blocking3.BlockedState
import java.time.Instant

class ShouldRunGuard {
    /** True only when a lock attempt may be launched right now. */
    fun shouldRun(
        block: BlockMode,
        locked: Boolean,
        forced: Boolean,
        unlockUntil: Instant?,
        nowSupplier: () -> Instant = { Instant.now() },
    ): Boolean {
        val now = nowSupplier()
        // An unlock window ending exactly now counts as expired, since isBefore is false at
        // equality.
        return block is BlockedState && !locked && !forced &&
            (unlockUntil == null || !now.isBefore(unlockUntil))
    }
}
