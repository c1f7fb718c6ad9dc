/*
 * Loops forever in the given scope: runs one non-forced update pass, logs any failure except
 * cancellation, then sleeps for the retry interval or, if sooner, until the state's pending
 * installAt.
 */
package app.selfupdate

import android.util.Log
import app.install.ChangeListener
import app.install.StateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LogFormat
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException

/** Runs the update check loop in the given scope. */
class UpdateLauncher(
    private val updater: SelfUpdater,
    private val state: StateHolder,
) : ChangeListener {
    override fun start(scope: CoroutineScope) {
        scope.launch {
            while (true) {
                try {
                    updater.runUpdate(force = false)
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the scope ends the loop rather than being logged as a
                    // failed check.
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, LogFormat.format("update check failed"), e)
                }
                // Wait the retry interval, or until a pending install time if that comes sooner.
                val now = Instant.now()
                var delay = UpdateSchedule.retryInterval
                val nextDue = state.state.value?.installAt
                // A missing or past installAt keeps the full retry interval; an install due sooner
                // shortens the sleep to exactly the remaining time.
                if (nextDue != null && nextDue.isAfter(now)) {
                    val untilDue = Duration.between(now, nextDue)
                    if (untilDue < delay) delay = untilDue
                }
                kotlinx.coroutines.delay(delay.toMillis())
            }
        }
    }

    private companion object {
        const val TAG = "Guardian.Updates"
    }
}
