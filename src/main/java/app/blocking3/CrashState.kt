/*
 * Crash bookkeeping: boot number, last elapsed value, recorded crash values, and tripped and
 * reported flags.
 */
package app.blocking3

data class CrashState(
    val boot: Int,
    val lastElapsed: Long,
    val crashes: List<Long>,
    val tripped: Boolean,
    val reported: Boolean,
) {
    override fun toString(): String = "State(boot=$boot, lastElapsed=$lastElapsed, crashes=$crashes, tripped=$tripped, reported=$reported)"
}
