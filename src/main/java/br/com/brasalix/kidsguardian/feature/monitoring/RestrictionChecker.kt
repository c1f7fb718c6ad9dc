package br.com.brasalix.kidsguardian.feature.monitoring

/** The restrictions the baseline wants that are not active and not excused. */
interface RestrictionChecker {
    suspend fun missingRestrictions(): Set<String>
}
