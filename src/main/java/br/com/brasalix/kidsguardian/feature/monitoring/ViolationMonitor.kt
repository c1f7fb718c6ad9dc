package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import app.blocking.ConfigEntry
import app.blocking.LockState
import app.blocking.UsageEvent
import app.blocking3.TransitionResult
import app.install.EventSink
import app.install.StateReducer
import app.install.SupervisorLock
import app.ui.ActionCallbacks
import app.ui.TaskRunnable
import java.time.Instant
import java.time.format.DateTimeFormatter
import javax.inject.Provider

/**
 * The monitoring event sink: each tamper or install event becomes an [EnforcementLog] appended to
 * the [ViolationQueue] (capped, oldest dropped) until it is sent to the parent panel. A tamper
 * event is also put to the supervisor [lock] (StateReducer case 0), and a usage violation too
 * (case 1); each locks on the kinds it counts.
 */
class ViolationMonitor(
    private val context: Context,
    private val queue: ViolationQueue,
    private val lock: Provider<SupervisorLock>,
) : EventSink {

    /** A tamper event is logged against this app, with its kind and detail. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun recordTamper(event: ConfigEntry) = enqueue(
        EnforcementLogDto(
            context.packageName,
            null,
            "tamper",
            null,
            null,
            formatTimestamp(event.at),
            mapOf("kind" to event.kind, "detail" to event.value, "code" to event.code),
        ),
    ).also { lock.get().acquire(StateReducer(event, 0) as (LockState, Instant) -> TransitionResult) }

    override suspend fun recordInstall(pkg: String, label: String?, kind: String, at: Instant) =
        enqueue(EnforcementLogDto(pkg, label, kind, null, null, formatTimestamp(at), emptyMap()))

    /** A reported event from the launcher UI is recorded like any tamper event. */
    suspend fun handle(event: ConfigEntry) = recordTamper(event)

    /**
     * Queues one "violation" log per usage violation in [events]; [labelFor] names each app. Each
     * violation is also put to the supervisor [lock] (StateReducer case 1), which locks on the
     * kinds it counts once their time grows by a poll interval.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun evaluateViolations(events: List<UsageEvent>, labelFor: (String) -> String) {
        for (event in events) {
            enqueue(TaskRunnable(this, event, labelFor)() as EnforcementLog)
            lock.get().acquire(StateReducer(event, 1) as (LockState, Instant) -> TransitionResult)
        }
    }

    private suspend fun enqueue(entry: EnforcementLog) {
        queue.runLocked(ActionCallbacks(17, queue, entry))
    }

    companion object {
        /** ISO-8601 instant in UTC, the form the panel reads. */
        @JvmStatic
        fun formatTimestamp(at: Instant): String = DateTimeFormatter.ISO_INSTANT.format(at)
    }
}

/** The same sink under the name the maintenance-code writer casts to. */
typealias MonitoringPipeline = ViolationMonitor
