/*
 * Immutable pairing of a reason string with an Instant, compared by value.
 */
package app.blocking

import java.time.Instant

data class LockRelease(
    val reason: String,
    val at: Instant,
)
