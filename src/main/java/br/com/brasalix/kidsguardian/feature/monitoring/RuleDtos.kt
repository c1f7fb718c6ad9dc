package br.com.brasalix.kidsguardian.feature.monitoring

/** The server's rule JSON as Gson reads it; every field has a default, so absent fields keep them. */
data class AppRuleDto(
    val id: String? = null,
    val packageName: String = "",
    val status: String = "",
    val countsTime: Boolean? = null,
    val dailyLimitMinutes: Int? = null,
)

/** dayOfWeek 0 is Sunday; null applies every day. Times are "HH:mm". */
data class ScreenTimeRuleDto(
    val isActive: Boolean = false,
    val dayOfWeek: Int? = null,
    val dailyLimitMinutes: Int = 0,
    val startTime: String? = null,
    val endTime: String? = null,
)

data class ExcludedPackagesDto(val packages: List<String>? = null)

data class BlockedSiteDto(val domain: String = "")

data class SiteRulesDto(
    val blocked: List<BlockedSiteDto> = emptyList(),
    val appDomains: Map<String, List<String>> = emptyMap(),
)
