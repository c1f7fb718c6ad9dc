package app.install

import android.util.Log
import app.blocking.BlockKey
import app.blocking.ConfigEntry
import app.blocking.LockRelease
import app.blocking.LockState
import app.blocking3.TransitionResult
import app.coroutine.CoroutineUtils
import logging.LogFormat
import app.settings.PreferenceKeys
import app.ui.CollectorWrapper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.time.Instant

// Supervisor lock controller: loads, transitions and persists the lock record under a mutex,
// and reports lock and unlock events.

class SupervisorLock(
    private val host: PrefsBinding,
    private val precondition: LockPrecondition,
    internal val sink: MonitoringSync,
    // Runs with the lock reason before locking (app.ui.ActionHandler).
    @JvmField val beforeLock: (String) -> Any?,
    // Runs after a release (app.ui.ActionDispatcher).
    @JvmField val afterRelease: () -> Any?,
) {
    // Guards the load → transition → persist sequence.
    private val mutex = Mutex()
    private val preferenceReader: Flow<LockState> = host.lockState
    private val lockedFlags =
        CoroutineUtils.lazily(CollectorWrapper(preferenceReader, 3))

    /** Whether the supervisor lock is held, as stored (the lock flag of each record, repeats dropped). */
    @Suppress("UNCHECKED_CAST")
    val lockedFlow: Flow<Boolean> = lockedFlags as Flow<Boolean>

    private var cachedState: LockState? = null

    // Reloads the lock record, bypassing the cache.
    suspend fun sweep() {
        val now = Instant.now()
        val (_, adopt) = mutex.withLock { loadState(now, resample = true) }
        if (adopt) adoptUnreadable(now)
    }

    // Panel unlock entry. Releases the lock; returns true on unlocked.
    suspend fun tryUnlock(code: String): Boolean {
        if (release("panel", code)) return true
        // A failed release is still reported as an unlock attempt.
        report(ConfigEntry("supervisor_unlock", "panel", Instant.now(), code))
        return false
    }

    /** Releases the lock after its code was verified; false when it was not locked. */
    suspend fun unlock(code: String): Boolean = release("code", code)

    // An unreadable record is adopted: a lock without a time is dated now and the record is rewritten.
    suspend fun loadState(now: Instant, resample: Boolean): Pair<LockState, Boolean> {
        val st = if (resample) null else cachedState
        val state = st ?: host.store.readLockState()
        if (!state.schemaDrift) {
            cachedState = state
            return state to false
        }
        val block = state.block
        val backstop =
            if (block != null && block.since == Instant.EPOCH) BlockKey(block.reason, now)
            else block
        val updated = state.copy(block = backstop, schemaDrift = false)
        persist(updated)
        return updated to true
    }

    suspend fun persist(state: LockState) {
        host.store.writeKey(
            PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY,
            JsonObject().apply {
                addProperty("locked", state.block != null)
                state.block?.let {
                    addProperty("reason", it.reason)
                    addProperty("since", it.since.toEpochMilli())
                }
                state.release?.let {
                    add("release", JsonObject().apply { addProperty("reason", it.reason); addProperty("at", it.at.toEpochMilli()) })
                }
                add("codeFailures", JsonArray().apply { state.codeFailures.forEach { add(JsonPrimitive(it.toEpochMilli())) } })
                add("consumedExcess", JsonObject().apply {
                    val sorted = state.consumedExcess.toSortedMap()
                    sorted.forEach {
                        addProperty(
                            it.key,
                            it.value
                        )
                    }
                })
            }.toString(),
        )
        cachedState = state
    }

    /**
     * Clears the lock and records the release. Returns false when not locked.
     */
    suspend fun release(source: String?, code: String?): Boolean {
        val now = Instant.now()
        var released = false
        var adopt = false
        mutex.withLock {
            val (state, a) = loadState(now, resample = false)
            adopt = a
            val block = state.block
            if (block == null) {
                released = false
            } else {
                val s = state.copy(block = null, release = LockRelease(block.reason, now), codeFailures = emptyList())
                persist(s)
                released = true
            }
        }
        if (adopt) adoptUnreadable(now)
        if (!released) return false
        NamedCoroutines.run("SupervisorLock", "after release") { afterRelease() }
        Log.i("Guardian.SupervisorLock", LogFormat.format("released ($source)"))
        report(ConfigEntry("supervisor_unlock", source, now, code))
        return true
    }

    /**
     * True iff the lock is currently not held; that case is reported as a panel unlock.
     */
    suspend fun checkUnlocked(code: String?): Boolean {
        val now = Instant.now()
        val (state, adopt) = mutex.withLock { loadState(now, resample = false) }
        if (adopt) adoptUnreadable(now)
        if (state.block != null) return false
        report(ConfigEntry("supervisor_unlock", "panel", now, code))
        return true
    }

    // Reports that an unreadable lock record was adopted.
    suspend fun adoptUnreadable(now: Instant) {
        Log.w("Guardian.SupervisorLock", LogFormat.format("unreadable lock record adopted"), null)
        report(ConfigEntry("supervisor_lock", "unreadable", now, null))
    }

    private suspend fun report(entry: ConfigEntry) {
        NamedCoroutines.run("SupervisorLock", "report ${entry.kind}") { TriggerAction(this, entry)() }
    }

    suspend fun acquire(transition: (LockState, Instant) -> TransitionResult) {
        val now = Instant.now()
        var locked: String? = null
        var adopt = false
        mutex.withLock {
            val (state, a) = loadState(now, resample = false)
            adopt = a
            val (next, lockedBy, reason) = transition(state, now)
            // When the precondition fails, the transition is kept but the current block stays as it is.
            if (lockedBy != null && !precondition.check()) {
                val kept = next.copy(block = state.block)
                if (kept != state) persist(kept)
                return@withLock
            }
            lockedBy?.let {
                NamedCoroutines.run("SupervisorLock", "before lock") { beforeLock(it) }
            }
            if (next != state) persist(next)
            locked = reason
        }
        if (adopt) adoptUnreadable(now)
        val reason = locked ?: return
        Log.w("Guardian.SupervisorLock", LogFormat.format("locked: $reason"), null)
        report(ConfigEntry("supervisor_lock", reason, now, null))
    }
}
