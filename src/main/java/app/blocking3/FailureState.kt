/*
 * Holds a failure list and an early-reported flag, defaulting to an empty list and false.
 */
package app.blocking3

data class FailureState(
    val earlyReported: Boolean = false,
    val failures: List<@JvmWildcard Failure> = emptyList(),
) {
    /**
     * Keeps the generated equals, so states that are equal still hash alike.
     */
    override fun hashCode(): Int = failures.hashCode() * 31 + earlyReported.hashCode()

    override fun toString(): String = "State(failures=$failures, earlyReported=$earlyReported)"
}
