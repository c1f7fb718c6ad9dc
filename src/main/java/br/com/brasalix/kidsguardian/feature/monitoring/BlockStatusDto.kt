package br.com.brasalix.kidsguardian.feature.monitoring

/** Whether the parents blocked the device, and the reason and message to show. */
data class BlockStatusDto(
    val blocked: Boolean = false,
    val reason: String? = null,
    val message: String? = null,
)
