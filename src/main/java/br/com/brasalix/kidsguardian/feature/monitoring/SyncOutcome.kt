package br.com.brasalix.kidsguardian.feature.monitoring

/** What a re-apply pass did: [healed] was missing and is back, [missing] is still missing. */
data class SyncOutcome(val healed: Set<String>, val missing: Set<String>)

typealias HealResult = SyncOutcome

/** Re-applies missing restrictions one by one, through [MonitoringLimits.resolveSet]. */
internal object RestrictionHealer {
    suspend fun heal(read: suspend () -> Set<String>, apply: (String) -> Unit): HealResult {
        var found: Set<String> = emptySet()
        return MonitoringLimits.resolveSet({ read().also { found = it } }) { found.forEach(apply) }
    }
}
