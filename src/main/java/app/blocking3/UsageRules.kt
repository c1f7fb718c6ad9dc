package app.blocking3

import app.blocking.LockState
import app.blocking.BlockKey
import app.blocking.UsageViolation
import java.time.Duration
import java.time.Instant

object UsageRules {
    val SHORT_TIMEOUT: Duration = Duration.ofMinutes(10)

    val POLL_INTERVAL: Duration = Duration.ofSeconds(60)

    /** Grace period after a release; see [isInGraceWindow]. */
    val HALF_HOUR_WINDOW: Duration = Duration.ofMinutes(30)

    /** Usage entries older than this are dropped by [pruneUsage]. */
    val RETENTION: Duration = Duration.ofDays(2)

    val STATE_KEY_REASONS: Set<String> = setOf(
        "accessibility",
        "usage_access",
        "auto_time",
        "timezone",
        "home",
        "install_state_unreadable",
    )

    val VIOLATION_REASONS: Set<UsageViolation> = setOf(
        UsageViolation.BLOCKED_APP_USED,
        UsageViolation.OUTSIDE_WINDOW_USE,
    )

    /** Drop usage older than [RETENTION] (except [key]) and record [millis] under [key].
     *  Entries whose key has no parsable timestamp are dropped as well. */
    fun pruneUsage(state: LockState, key: String, millis: Long, now: Instant): LockState {
        // Floor is two days before now; an entry stamped exactly at the floor is kept.
        val floor = now.minus(RETENTION).toEpochMilli()
        // The timestamp is the text after the last '|', or the whole key when there is none;
        // unparsable keys are dropped.
        val kept = state.consumedExcess.filterKeys { used ->
            used == key || (used.substringAfterLast('|', used).toLongOrNull()?.let { it >= floor } ?: false)
        }
        // Any existing entry for key is replaced by millis.
        return state.copy(consumedExcess = kept + (key to millis))
    }

    // --- grace window ---------------------------------------------------------------

    /** Whether [now] falls inside [HALF_HOUR_WINDOW] of a release recorded for [reason]. */
    fun isInGraceWindow(state: LockState, reason: String, now: Instant): Boolean {
        // No recorded release means no grace window.
        val release = state.release ?: return false
        // The end is exclusive: at exactly release.at plus 30 minutes the window is already
        // closed.
        return release.reason == reason &&
            now.isBefore(release.at.plus(HALF_HOUR_WINDOW))
    }

    /** Stamp [pkg] at [now]. */
    fun recordUse(state: LockState, pkg: String, now: Instant): TransitionResult =
        TransitionResult(state.copy(block = BlockKey(pkg, now)), pkg)
}
