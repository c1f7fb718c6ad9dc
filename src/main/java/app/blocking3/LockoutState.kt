/*
 * Lockout snapshot with a boot number, a failure count starting at zero, an optional lock end and
 * a timestamp.
 */
package app.blocking3

data class LockoutState(
    val boot: Int,
    val failures: Int = 0,
    val lockedUntil: Long? = null,
    val at: Long,
) {
    override fun toString(): String = "State(boot=$boot, failures=$failures, lockedUntil=$lockedUntil, at=$at)"
}
