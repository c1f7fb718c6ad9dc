/*
 * Exposes owner's release, called with two null arguments, as a suspending resume.
 */
package app.install

internal class PollingContinuation(private val owner: SupervisorLock) {
    suspend fun resume() = with(owner) { release(null, null) }
}
