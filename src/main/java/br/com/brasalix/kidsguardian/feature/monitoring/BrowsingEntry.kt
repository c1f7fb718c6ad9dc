package br.com.brasalix.kidsguardian.feature.monitoring

/** Visits to [domain] in the hour starting at [hourStartMs]. */
data class BrowsingEntry(val domain: String, val hourStartMs: Long, val count: Int) {
    /** The hourly bucket the row counts for. */
    fun toBucket(): Any = domain to hourStartMs
}
