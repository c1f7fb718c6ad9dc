package br.com.brasalix.kidsguardian.feature.monitoring

/** One enforcement event sent to the parent panel; [details] holds the event's extra fields. */
data class EnforcementLogDto(
    val packageName: String,
    val appLabel: String?,
    val eventType: String,
    val policyId: String?,
    val entryPath: String?,
    val occurredAt: String,
    val details: Map<String, Any?>,
)

/** The row type of [ViolationQueue]. */
typealias EnforcementLog = EnforcementLogDto
