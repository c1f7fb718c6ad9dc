package app.guardian.policy

/**
 * A DNS lookup of [host] attributed to the app [pkg], with its time in milliseconds.
 */
data class DnsRecord(
    val host: String,
    val pkg: String,
    val timestampMs: Long,
)
