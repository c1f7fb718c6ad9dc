package br.com.brasalix.kidsguardian.feature.monitoring

import app.blocking.ScreenTimeRule
import app.blocking.SiteRules
import app.blocking.Verdict
import java.time.Duration

/** The rules built from the stored JSON; [appRulesLoaded] is false when no readable app rules were stored. */
data class CachedRules(
    val appRules: Map<String, Verdict>,
    val appLimits: Map<String, Duration>,
    val screenTime: List<ScreenTimeRule>,
    val excluded: Set<String>,
    val siteRules: SiteRules,
    val appRulesLoaded: Boolean,
)
