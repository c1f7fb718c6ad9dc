package app.blocking

import java.time.Duration
import java.time.Instant

/**
 * A usage violation sample: [violation] on [detail] (a package, or null for total screen time), started at [time],
 * lasting [duration] so far; [entryPath], [targetState], [usedToday] and [budgetLimit] describe it for the log.
 */
data class UsageEvent(
    val violation: UsageViolation,
    val detail: String?,
    val time: Instant,
    val duration: Duration,
    val entryPath: String? = null,
    val targetState: BlockState? = null,
    val usedToday: Duration = duration,
    val budgetLimit: Duration? = null,
) {
    /** The package the excess is on; "*" stands for total screen time. */
    val packageName: String get() = detail ?: "*"
    val day: Instant get() = time
    val excess: Duration get() = duration
    /** The rule broken, identified by its violation label. */
    val policy: UsageViolation get() = violation
}

/** The policy id a log entry carries: the violation's serialized label. */
val UsageViolation.id: String get() = label
