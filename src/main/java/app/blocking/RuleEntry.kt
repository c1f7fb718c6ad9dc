package app.blocking

/** A rule ordered by its [key]. */
data class RuleEntry(@JvmField val key: String)
