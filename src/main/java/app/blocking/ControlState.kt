package app.blocking

import java.time.Instant

/** The parent's block command as stored under CONTROL_STATE (BlockStateParser reads it). */
data class ControlState(
    val isBlockedNow: Boolean,
    val unlockExpiresAt: Instant?,
    val blockUntilTaskIds: List<String>,
    val blockUntilTaskMode: String?,
    val releaseRequestId: String?,
) {
    companion object {
        val EMPTY = ControlState(false, null, emptyList(), null, null)
    }
}
