/*
 * Holds four bodies in one Function2, with caseId picking the body and captured giving it its
 * extra input. Case 0 folds a ConfigEntry into a LockState and counts maintenance-code failures in
 * a sliding window. Case 1 folds a UsageEvent and records use only when its cumulative duration
 * has grown by a poll interval. Case 2 checks a flow element against a SafeCollector's collect
 * context, and any other id reads app events between two instants.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.install

import app.blocking.ConfigEntry
import app.blocking.LockState
import app.blocking.UsageEvent
import app.blocking3.TransitionResult
import app.blocking3.UsageRules
import br.com.brasalix.kidsguardian.feature.monitoring.UsageEventReader
import java.time.Instant

class StateReducer(
    private val captured: Any?,
    private val caseId: Int,
) : kotlin.jvm.functions.Function2<Any, Any, Any> {
    override fun invoke(arg1: Any, arg2: Any): Any {
        when (caseId) {

            0 -> {
                val current = arg1 as LockState
                val now = arg2 as Instant
            val request = captured as app.blocking.ConfigEntry
                // A state that already has a block ignores config entries.
                if (current.block != null) {
                    return TransitionResult(current)
                }
            val key = request.kind
            // Only reason keys, restriction: prefixes (matched case-sensitively) and
            // maintenance_code count; every other kind passes through unchanged.
            val isUserAction = key in UsageRules.STATE_KEY_REASONS ||
                key.startsWith("restriction:", false) ||
                key == "maintenance_code"
                if (!isUserAction) {
                    return TransitionResult(current)
                }

                if (key == "maintenance_code") {
            val threshold = now.minus(UsageRules.SHORT_TIMEOUT)
            // Keeps only attempts after now minus SHORT_TIMEOUT and not after now, oldest first.
            // Future-dated times are dropped.
            val recent = (current.codeFailures + request.at).filter { it.isAfter(threshold) && !it.isAfter(now) }.sorted()
                    // Five attempts inside the window record a use and clear the list unless a
                    // grace window is open; for example, four stored attempts plus this one make
                    // five.
                    if (recent.size >= 5 && !UsageRules.isInGraceWindow(current, "maintenance_code", now)) {
                        return UsageRules.recordUse(current.copy(codeFailures = emptyList()), "maintenance_code", now)
                    }
                    // Otherwise the filtered list is stored with only its five newest entries, so
                    // it never holds more than five.
                    return TransitionResult(current.copy(codeFailures = recent.takeLast(5)))
                }

                if (UsageRules.isInGraceWindow(current, key, now)) {
                    return TransitionResult(current)
                }

            val result = UsageRules.recordUse(current, key, now)
                // A non-blank timezone value becomes a reason such as timezone:A->B from A -> B,
                // and the reason is then cut to 200 characters.
                val reason = if (key == "timezone" && request.value?.isBlank() == false) {
            val tz = request.value!!.replace(" -> ", "->")
                    "timezone:$tz"
                } else {
                    key
                }

            return TransitionResult(result.state, result.reason, reason.take(200))

            }

            1 -> {
                val current = arg1 as LockState
                val now = arg2 as Instant
                val event = captured as UsageEvent
                if (event.violation !in UsageRules.VIOLATION_REASONS) {
                    return TransitionResult(current)
                }

            // The key joins label, detail and start time in epoch millis, so consumedExcess tracks
            // cumulative seconds for each event separately.
            val eventKey = "${event.violation.label}|${event.detail}|${event.time.toEpochMilli()}"
            val cumulative = event.duration.seconds
            val lastObservedCumulative = current.consumedExcess[eventKey] ?: 0L

                // While blocked, growth is still stored, so that time is not counted again in a
                // later delta, but no use is recorded.
                if (current.block != null) {
                    if (cumulative > lastObservedCumulative) {
                        return TransitionResult(UsageRules.pruneUsage(current, eventKey, cumulative, now))
                    }
                    return TransitionResult(current)
                }

                // Growth shorter than one poll interval is ignored. With a 60 s interval, a stamp
                // of 100 and a cumulative 120 give delta 20, so no use is recorded.
                val delta = cumulative - lastObservedCumulative
                if (delta < UsageRules.POLL_INTERVAL.seconds) {
                    return TransitionResult(current)
                }
                // Neither early return stores cumulative, so growth skipped here still counts
                // toward the next delta.
                if (UsageRules.isInGraceWindow(current, event.violation.label, now)) {
                    return TransitionResult(current)
                }

            // The new cumulative is stored before recordUse, so the next poll measures its delta
            // from this value.
            val pruned = UsageRules.pruneUsage(current, eventKey, cumulative, now)
                return UsageRules.recordUse(pruned, event.violation.label, now)
            }

            2 -> {
                val count = arg1 as Int
                val element = arg2 as kotlin.coroutines.CoroutineContext.Element
                val self = captured as kotlinx.coroutines.flow.internal.SafeCollector<*>
                val key = element.key
                val collectContext = self.collectContext
                val collectElement = collectContext.get(key)
                // For the Job element, the emitting job after skipping ScopeCoroutine layers must
                // be the collector's own job; otherwise error throws IllegalStateException.
                if (key == kotlinx.coroutines.Job.Key) {
                    val collectJob = collectElement as kotlinx.coroutines.Job?
                    // Walk up through scope coroutines to the job that really emits
                    var job = element as kotlinx.coroutines.Job?
                    var emissionParentJob: kotlinx.coroutines.Job? = null
                    while (job != null) {
                        if (job === collectJob || job !is kotlinx.coroutines.internal.ScopeCoroutine<*>) {
                            emissionParentJob = job
                            break
                        }
                        job = job.parentHandle?.parent
                    }
                    if (emissionParentJob !== collectJob) error("Flow invariant is violated:\n" +
                        "\t\tEmission from another coroutine is detected.\n" +
                        "\t\tChild of $emissionParentJob, expected child of $collectJob.\n" +
                        "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")

                    return if (collectJob == null) count else count + 1
                } else {
                    // A mismatched element returns Int.MIN_VALUE, which pulls the running count
                    // far negative.
                    return if (element !== collectElement) Int.MIN_VALUE else count + 1
                }
            }

            else -> {
                // Any caseId other than 0, 1 or 2 lands here.
                val startTime = arg1 as Instant
                val endTime = arg2 as Instant
                return (captured as UsageEventReader).readAppEvents(startTime, endTime)
            }
        }
    }
}
