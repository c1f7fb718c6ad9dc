package app.install

import app.blocking.ConfigEntry
import java.time.Instant
import javax.inject.Provider

/**
 * Records a failed supervisor lock as a tamper finding.
 */
class LockFailureReport(
    private val sink: Provider<EventSink>,
    private val reason: String,
) {
    suspend fun run() {
        // The sink is resolved on each run, and the time is taken when run executes.
        val tamperSink = sink.get()
        val failedAt = Instant.now()
        tamperSink.recordTamper(ConfigEntry("supervisor_lock_failed", reason, failedAt))
    }
}
