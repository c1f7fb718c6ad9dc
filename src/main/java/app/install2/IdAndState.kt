/*
 * Pairs a work id with a numeric state, and two pairs are equal when both fields match.
 */
package app.install2

class IdAndState {
    @JvmField
    var workId: String? = null

    @JvmField
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is IdAndState) {
            return false
        }
        if (this.workId != other.workId) {
            return false
        }
        return this.state == other.state
    }

    override fun hashCode(): Int {
        // workId must be set here, since null throws even though equals accepts it.
        val hash = this.workId!!.hashCode() * 31
        return this.state.hashCode() + hash
    }

    override fun toString(): String {
        // state counts from 1 into WorkInfo.State, so 1 prints ENQUEUED and 0 prints null.
        return "IdAndState(id=" + this.workId + ", state=" + androidx.work.WorkInfo.State.entries.getOrNull(this.state - 1) + ")"
    }
}
