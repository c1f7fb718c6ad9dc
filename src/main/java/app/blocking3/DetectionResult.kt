/*
 * Pairs the updated CrashState with a justTripped flag for the caller.
 */
package app.blocking3

data class DetectionResult(val state: CrashState, val justTripped: Boolean) {
    override fun toString(): String = "Result(state=$state, justTripped=$justTripped)"
}
