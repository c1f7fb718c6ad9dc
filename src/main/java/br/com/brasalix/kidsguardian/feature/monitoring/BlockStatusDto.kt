package br.com.brasalix.kidsguardian.feature.monitoring

import app.blocking.ControlState
import java.time.Instant

/** The parents' block command for this device, as the server sends it: the fields the stored control state keeps. */
data class BlockStatusDto(
    val isBlockedNow: Boolean = false,
    val unlockExpiresAt: String? = null,
    val blockUntilTaskIds: List<String>? = null,
    val blockUntilTaskMode: String? = null,
    val releaseRequestId: String? = null,
) {
    /** An unreadable unlockExpiresAt counts as none, as BlockStateParser reads it back. */
    fun toControlState() = ControlState(
        isBlockedNow,
        unlockExpiresAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
        blockUntilTaskIds.orEmpty(),
        blockUntilTaskMode,
        releaseRequestId,
    )
}
