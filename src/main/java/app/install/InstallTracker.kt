/*
 * Each scan holds the mutex for its whole run and loads the persisted install state on the first
 * call only. It then settles an effective last-check instant. After that it either publishes
 * nothing while paused, or publishes the stored in-window installs when no packages are excluded.
 * Otherwise it runs InstallObservation.observe, persists the resulting state, records each event
 * to the sink, and publishes the warnings and in-window set. baseline, lastCheck and paused carry
 * over between scans, so each scan works from what the previous one saved.
 */
package app.install

import android.util.Log
import app.blocking.Absent
import app.blocking.ConfigEntry
import app.blocking.DpcSettings
import app.blocking.InstallState
import app.blocking.Unreadable
import app.blocking.Valid
import logging.LogFormat
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.time.Instant

/**
 * Tracks third-party installs against a persisted baseline and reports the
 * newly observed apps to the event sink.
 */
class InstallTracker(
    private val persistence: AbsenceRecordWriter,
    private val sink: EventSink,
    private val store: ScreenViewModel,
) {
    /**
     * Serializes scanInstalls so baseline, lastCheck and paused change one scan at a time; load
     * does not lock on its own and is reached here only from inside the lock.
     */
    private val mutex = Mutex()

    // ── durable state (guarded by [mutex]) ───────────────────────────────
    private var baseline: InstallState? = null
    /**
     * Becomes true after one load whatever its outcome, Absent and Unreadable included, so later
     * scans never reread storage.
     */
    private var baselineReady = false
    private var lastCheck: Instant? = null

    /** Set when the stored install state was unreadable at load: scans then
        publish nothing and report no installs. */
    private var paused = false

    suspend fun scanInstalls(
        settings: DpcSettings,
        inventory: Set<String>,
        pausedForParent: Boolean,
        now: Instant,
        recentJournal: Set<String>,
    ): Set<String> = mutex.withLock {
        if (!baselineReady) load(now)
        // A stored grace instant wins; otherwise a last check lying in the
        // future is clamped back to now.
        val graceUntil = store.graceUntilFlow.value
        // Example: with no grace instant, a lastCheck of 12:00 and a now of 11:00, the effective
        // value becomes 11:00.
        val lastCheckEffective = when {
            graceUntil != null -> graceUntil
            lastCheck != null && now.isBefore(lastCheck) -> now
            else -> lastCheck
        }
        // The clamped or grace value is kept, so the next scan starts from it.
        lastCheck = lastCheckEffective

        // Nothing in this class clears paused, so once set by load every later scan returns empty.
        if (paused) {
            store.publish(null, emptySet())
            return@withLock emptySet()
        }

        // Packages in the current inventory or the recent journal are left out of the published
        // in-window set.
        val recent = inventory + recentJournal

        // With no excluded packages, no observation runs and nothing is saved or recorded; only
        // the stored in-window installs are republished.
        if (settings.excludedPackages.isEmpty()) {
            store.publish(null, (baseline?.installedInWindow ?: emptySet()) - recent)
            return@withLock emptySet()
        }

        val window = InstallObservation.observe(
            prior = baseline,
            settings = settings,
            inventory = inventory,
            pausedForParent = pausedForParent,
            graceUntil = lastCheckEffective,
            now = now,
            journal = recentJournal,
            windowJournal = store.windowFlow.value,
            labels = store.descriptor.value.apps.associate { it.pkg to it.label },
        )
        // Saving comes before any event is recorded, so if save throws, no event goes out and
        // baseline stays as it was.
        persist(window.state)
        for (event in window.events) {
            Log.i(TAG, LogFormat.format("new app ${event.packageName}: ${event.kind}"))
            sink.recordInstall(
                event.packageName,
                event.label,
                if (event.kind == InstallKind.PENDING) INSTALL_PENDING else INSTALL_IN_WINDOW,
                now,
            )
        }
        store.publish(
            if (pausedForParent) window.pendingWarnings else null,
            window.state.installedInWindow - recent,
        )
        window.pendingWarnings
    }

    suspend fun load(now: Instant) {
        // An Unreadable result leaves baseline as it was, null on a first load.
        when (val r = persistence.readScanState()) {
            Absent -> baseline = null
            is Valid -> baseline = r.state
            is Unreadable -> {
                paused = true
                val reason = "install state unreadable (${r.reason}): pending approval paused, stored value kept"
                Log.e(TAG, LogFormat.format(reason))
                sink.recordTamper(ConfigEntry("install_state_unreadable", r.reason, now))
            }
        }
        baselineReady = true
    }

    /** Persisted before the baseline goes live. */
    private suspend fun persist(window: InstallState) {
        // An unchanged state is neither saved again nor logged.
        if (window == baseline) return
        if (baseline == null) {
            Log.i(TAG, LogFormat.format("install baseline established: ${window.baseline.size} packages"))
        }
        persistence.save(window)
        baseline = window
    }

    private companion object {
        const val TAG = "Guardian.Install"

        const val INSTALL_PENDING = "install_pending"

        const val INSTALL_IN_WINDOW = "installed_in_window"
    }
}
