package app.install

import java.time.Instant

/**
 * Function that returns the current [java.time.Instant].
 */
class InstantNowFunction : () -> Instant {
    /**
     * Reads the system clock on every call; nothing is cached.
     */
    override fun invoke(): Instant = Instant.now()
}
