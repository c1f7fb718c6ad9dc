package app.install

import java.time.Instant

/**
 * Hands [now] to the lock store.
 */
class ScanRunner(
    private val settings: InstantPrefsAccessor,
    private val now: Instant,
) {
    suspend fun run(){
        // Saves the instant fixed at construction, not the time run executes.
        settings.saveInstant(now)
    }
}
