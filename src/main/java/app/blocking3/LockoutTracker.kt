/*
 * Counts failed attempts and locks for fifteen minutes once the fifth failure arrives. Callers ask
 * isLocked before accepting an attempt and call recordFailure on each failure.
 */
package app.blocking3

import java.time.Duration
import java.time.Instant

class LockoutTracker {
    val maxAttempts = 5
    val lockoutDuration: Duration = Duration.ofMinutes(15)
    var failureCount = 0
    var lockedUntil: Instant? = null

    fun isLocked(now: Instant): Boolean {
        val until = lockedUntil ?: return false
        if (now.isBefore(until)) return true
        // An expired lock is cleared here and the count is reset, so counting restarts at one.
        lockedUntil = null
        failureCount = 0
        return false
    }

    /** Returns true when the attempt triggered a fresh lock. */
    fun recordFailure(now: Instant): Boolean {
        // Failures made during a lock are neither counted nor able to extend it.
        if (isLocked(now)) return false
        failureCount += 1
        if (failureCount < maxAttempts) return false
        // For example, a fifth failure at 12:00 locks until 12:15.
        lockedUntil = now.plus(lockoutDuration)
        return true
    }
}
