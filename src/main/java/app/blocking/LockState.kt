package app.blocking

import java.time.Instant

/** The supervisor lock record (SUPERVISOR_LOCK_JSON): a null [block] means unlocked. */
data class LockState(
    val block: BlockKey?,
    val release: LockRelease? = null,
    val codeFailures: List<Instant> = emptyList(),
    val consumedExcess: Map<String, Long> = emptyMap(),
    val schemaDrift: Boolean = false,
) {
    companion object {
        /** Nothing stored: unlocked. */
        val UNKNOWN = LockState(null)
    }
}

/** Why and since when the supervisor lock holds. */
data class BlockKey(val reason: String, val since: Instant)
