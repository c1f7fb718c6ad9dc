package app.blocking3

import java.time.Instant

/** One recorded failure of a [FailureState]. */
data class Failure(val at: Instant)
