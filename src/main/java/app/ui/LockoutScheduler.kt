/*
 * Wraps LockoutGuard.tryAttempt. Any result other than Success is returned unchanged. A success
 * calls onLocked with the attempt time plus the guard's 30-minute lockoutDuration.
 */
package app.ui

import java.time.Instant

class LockoutScheduler(
    private val guard: LockoutGuard,
    private val onLocked: suspend (Instant) -> Unit,
) {
    suspend fun attemptAndLock(
        pairingSecret: String?,
        code: String,
        now: Instant,
    ): UnlockResult {
        val result = guard.tryAttempt(pairingSecret, code, now)
        if (result != UnlockResult.Success) {
            return result
        }
        val lockUntil = now.plus(LockoutGuard.lockoutDuration)
        onLocked(lockUntil)
        return result
    }
}
