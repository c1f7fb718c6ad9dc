package app.blocking

import java.time.Instant

/** A reported event (tamper, lock, unlock attempt): its kind, detail and time. */
data class ConfigEntry(
    val kind: String,
    val value: String? = null,
    val at: Instant,
    val code: String? = null,
)
