/*
 * Duration addition as a function object, usable wherever a (Duration, Duration) -> Duration is
 * expected.
 */
package app.blocking3

import java.time.Duration

object DurationPlus : (Duration, Duration) -> Duration {
    override fun invoke(receiver: Duration, other: Duration): Duration = receiver.plus(other)
}
