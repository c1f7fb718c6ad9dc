package br.com.brasalix.kidsguardian.feature.monitoring

/** One app usage session uploaded to the child's activity log; [clientSessionId] lets the server confirm it. */
data class ActivityLogDto(
    val clientSessionId: String,
    val packageName: String,
    val appLabel: String?,
    val startedAt: String,
    val endedAt: String,
    val durationSeconds: Long,
)
