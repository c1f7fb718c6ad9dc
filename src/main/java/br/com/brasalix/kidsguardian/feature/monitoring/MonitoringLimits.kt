package br.com.brasalix.kidsguardian.feature.monitoring

import java.time.Duration

/** Android-free helpers for quota durations and blocked-set syncing. */
internal object MonitoringLimits {

    /** Millisecond values -> [Duration]s; a null map gives an empty result. */
    fun toDurations(millis: Map<String, Number>?): Map<String, Duration> =
        (millis ?: emptyMap()).mapValues { (_, v) -> Duration.ofMillis(v.toLong()) }

    /**
     * Reads a set; when it is non-empty, runs [blockerFlush] and reads again. Returns the entries
     * of the first read that are gone after the flush, together with the second read.
     */
    suspend fun resolveSet(read: suspend () -> Set<String>, blockerFlush: suspend () -> Unit): SyncOutcome {
        // An empty first read returns at once, so an empty set never triggers blockerFlush.
        val first = read()
        if (first.isEmpty()) return SyncOutcome(emptySet(), emptySet())
        blockerFlush()
        val second = read()
        // For example, a first read of {a, b} and a second of {b, c} give {a} and {b, c}.
        return SyncOutcome(first - second, second)
    }
}
