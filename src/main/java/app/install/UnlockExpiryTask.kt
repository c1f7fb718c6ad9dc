/*
 * Waits until the expiry, then reapplies the debug policy and drops the owner's unlock job.
 */
package app.install

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay

class UnlockExpiryTask(
    private val owner: SupervisorLockController,
    private val expiry: Instant,
) {
    suspend fun run() {
        val now = Instant.now()
        // A past expiry clamps to zero, so the policy applies at once.
        val millis = Duration.between(now, expiry).toMillis().coerceAtLeast(0)
        delay(millis)
        owner.applyDebugPolicy()
        owner.unlockJob = null
    }
}
