/*
 * Builds the block status message for a plan and screen time rule, passing a still-future unlock
 * time as the manual unlock, and yields null when building the message throws.
 */
package app.ui

import app.blocking.ScreenTimeRule
import app.blocking3.BlockMode
import app.blocking3.TemporaryUnlock
import app.blocking.DevicePlan
import java.time.Instant
import java.time.ZoneId

internal class BlockStatusCheck(private val owner: GuardianViewModel) {
    suspend operator fun invoke(
        plan: DevicePlan?,
        rule: ScreenTimeRule?,
        midnight: Instant?,
        mode: BlockMode,
        tick: Unit,
    ): Any? {
        val now = Instant.now()
        val temporaryUnlockEndsAt = (mode as? TemporaryUnlock)?.until
        // Midnight wins when both lie ahead; a past midnight and an unlock ending in ten minutes
        // passes the unlock time, and neither ahead passes null.
        val manualUnlockUntil = listOfNotNull(midnight, temporaryUnlockEndsAt)
            .filter { now.isBefore(it) }
            .firstOrNull()
        return runCatching {
            BlockTimeUtils.statusMessage(
                plan = plan,
                rule = rule,
                now = now,
                zone = ZoneId.systemDefault(),
                manualUnlockUntil = manualUnlockUntil,
            )
        }.getOrNull()
    }
}
