package app.install

import java.time.Instant

/**
 * Function that returns the current [java.time.Instant].
 */
class InstantNowProvider : () -> Instant {
    override fun invoke(): Instant = Instant.now()
}
