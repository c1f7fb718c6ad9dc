package app.blocking

import java.time.Duration
import java.time.Instant

/** A usage violation sample: [violation] on [detail], started at [time], lasting [duration] so far. */
data class UsageEvent(val violation: UsageViolation, val detail: String?, val time: Instant, val duration: Duration)
