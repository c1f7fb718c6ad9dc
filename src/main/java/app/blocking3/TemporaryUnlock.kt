/*
 * A BlockMode that carries the instant a temporary unlock ends, and is compared and hashed by that
 * instant alone.
 */
package app.blocking3

import java.time.Instant

class TemporaryUnlock(val until: Instant) : BlockMode {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemporaryUnlock) return false

        if (until != other.until) return false

        return true
    }

    override fun hashCode(): Int = until.hashCode()

    /**
     * The printed label differs from the class name.
     */
    override fun toString(): String = "TemporarilyUnlocked(until=$until)"
}
