/*
 * A BlockMode that carries an optional task mode and is compared by that field alone.
 */
package app.blocking3

class BlockedState(val taskMode: String?) : BlockMode {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockedState) return false

        if (taskMode != other.taskMode) return false

        return true
    }

    /**
     * A null task mode hashes to zero, so two null instances are equal and hash alike.
     */
    override fun hashCode(): Int = taskMode?.hashCode() ?: 0

    override fun toString(): String = "Blocked(taskMode=$taskMode)"
}
