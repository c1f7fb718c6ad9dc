/*
 * Adds two Durations as a function object; Duration.plus throws ArithmeticException when the sum
 * overflows.
 */
package app.blocking3

import java.time.Duration

object DurationAdder : (Duration, Duration) -> Duration {
    override fun invoke(receiver: Duration, other: Duration): Duration = receiver.plus(other)
}
