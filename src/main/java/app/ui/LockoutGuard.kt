package app.ui

import app.blocking3.LockState
import app.blocking3.LockoutTracker
import app.blocking3.TotpVerifier
import app.data.SecureStore
import java.time.Duration
import java.time.Instant

// ---------------------------------------------------------------------------
// LockoutGuard
//
// Composes [LockoutTracker] + [TotpVerifier] + [SecureStore] to verify TOTP
// codes with persistent lockout state.
//
// State encoding written through SecureStore.writeLockout:
//   null  → no failures recorded
//   "<failureCount>:<lockedUntilEpochMs>"  → failures so far; the second part
//                                            is 0 while not locked
//
// The persisted state is read once, on the first attempt, so that the lockout
// survives process restarts.
// ---------------------------------------------------------------------------

class LockoutGuard(
    private val purpose: LockState,
    private val store: SecureStore,
    private val onWrong: suspend (String) -> Unit = {},
    // Called on every failed attempt with the current failure state.
    private val onFailure: suspend (attemptedAt: Instant, nowLocked: Boolean, failureCount: Int) -> Unit = { _, _, _ -> },
) {
    // Tracker is seeded from the persisted state on the first call to tryAttempt().
    private val tracker = LockoutTracker()

    // Whether the persisted state has already been read into the tracker.
    private var stateLoaded = false

    // Persisted failure state mirrors what the tracker has seen so far in this
    // "epoch" (since the last successful unlock or lockout expiry).
    private var failureCount: Int = 0
    // Holds the moment an active lockout ends. It stays null while the failure count is still
    // below the threshold.
    private var lockedUntil: Instant? = null

    // ---------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------

    /**
     * Attempt to verify [code] as a TOTP code.
     *
     * Steps:
     *  1. Load the persisted lockout state from [store] into the tracker (first call only).
     *  2. Clear an expired lockout, and return [UnlockResult.Locked] while the
     *     tracker reports an active one.
     *  3. Call [TotpVerifier.verifyCode] with the given [pairingSecret], [purpose],
     *     and [code] at [now].
     *  4. On success: reset the in-memory tracker and persist the "not locked" state.
     *  5. On failure: record the failure in the tracker, persist the updated state,
     *     and return [UnlockResult.Locked] if the threshold was just crossed or
     *     [UnlockResult.Wrong] otherwise.
     *
     * @param pairingSecret  The shared pairing secret.
     *                       Pass null or blank to receive [UnlockResult.NotPaired].
     * @param code           The code entered by the user.
     * @param now            The current wall-clock instant.
     */
    suspend fun tryAttempt(
        pairingSecret: String?,
        code: String,
        now: Instant,
    ): UnlockResult {
        // Without a pairing secret no code can be verified.
        if (pairingSecret == null || pairingSecret.isBlank()) {
            // Returned before loadState, so an unpaired guard never reads or writes the store.
            return UnlockResult.NotPaired
        }

        // Load persisted lockout state so the guard survives process restarts.
        loadState(now)

        // Re-evaluate the local lockedUntil — if the lockout has expired, reset.
        if (lockedUntil != null && !tracker.isLocked(now)) {
            // Only the local copy is reset here. The tracker decides for itself when the lockout
            // has ended. After this reset, the next failure is counted from 1 again.
            failureCount = 0
            lockedUntil = null
        }

        // Locked — reject without verifying the code.
        if (tracker.isLocked(now)) {
            // The code is never checked during a lockout, so a correct code cannot end it early.
            return UnlockResult.Locked
        }

        val epochMillis = now.toEpochMilli()
        val isCorrect = TotpVerifier.verifyCode(
            pairingSecret = pairingSecret,
            purpose = purpose,
            code = code,
            nowEpochMillis = epochMillis,
        )

        // A correct code clears the failure count, whether or not earlier failures were below the
        // threshold.
        if (isCorrect) {
            // Success — reset both the in-memory tracker and persisted state.
            tracker.failureCount = 0
            tracker.lockedUntil = null
            failureCount = 0
            lockedUntil = null
            saveState()
            return UnlockResult.Success
        }

        // Failure — record it and check if lockout threshold was reached.
        failureCount++
        val lockoutTriggered = tracker.recordFailure(now)
        if (lockoutTriggered) {
            // This runs only on the failure that crosses the threshold. Earlier failures leave
            // lockedUntil null and persist as "n:0".
            lockedUntil = now.plus(tracker.lockoutDuration)
        }
        saveState()
        // The message takes the form "<purpose name in lowercase> attempt N", where N counts
        // failures since the last reset.
        onWrong("${purpose.name.lowercase()} attempt $failureCount")
        onFailure(now, lockoutTriggered, failureCount)

        // The failure that triggers the lockout returns Locked, not Wrong.
        return if (lockoutTriggered) UnlockResult.Locked else UnlockResult.Wrong
    }

    // ---------------------------------------------------------------------------
    // Persistence helpers
    // ---------------------------------------------------------------------------

    /**
     * Persists the current in-memory lockout state to [SecureStore].
     *
     * Encoding:
     *  - null  →  no failures
     *  - "<n>:<epochMillis>"  →  n failures, locked until <epochMillis> (0 when not locked)
     *
     * When not locked we still persist the failure count so the guard can
     * resume after a restart without losing count.
     */
    suspend fun saveState() {
        // Zero failures is written as null, so a clean state reads back the same as "nothing
        // persisted".
        val encoded: String? = if (failureCount == 0) {
            null
        } else {
            "$failureCount:${lockedUntil?.toEpochMilli() ?: 0L}"
        }
        store.writeLockout(encoded)
    }

    /**
     * Reads the persisted state and reconstructs the tracker to match.
     * Only the first call does any work; later calls return at once.
     */
    suspend fun loadState(now: Instant) {
        // The flag is set before the read, so the store is consulted at most once, even if the
        // read fails.
        if (stateLoaded) return
        stateLoaded = true

        val stored = store.backend.readString(store.key)
        if (stored == null) {
            // Nothing persisted — keep the fresh tracker.
            return
        }
        val parts = stored.split(":")
        // A missing or non-numeric count leaves the tracker fresh.
        val storedFailures = parts.getOrNull(0)?.toIntOrNull() ?: return
        // A missing, non-numeric, zero or negative second part means "not locked".
        val storedLockedUntil = parts.getOrNull(1)?.toLongOrNull()
            ?.let { if (it > 0L) Instant.ofEpochMilli(it) else null }

        if (storedLockedUntil != null) {
            // A stored lockout that has already expired leaves the tracker fresh.
            if (!now.isBefore(storedLockedUntil)) return
            // Rebuild a tracker that is currently locked by feeding maxAttempts
            // failures so that recordFailure() returns true on the last one.
            repeat(tracker.maxAttempts) {
                tracker.recordFailure(storedLockedUntil.minus(tracker.lockoutDuration))
            }
            lockedUntil = storedLockedUntil
            failureCount = tracker.maxAttempts
        } else {
            // Rebuild without triggering lockout by seeding at most (maxAttempts - 1) failures.
            val seedFailures = minOf(storedFailures, tracker.maxAttempts - 1)
            // With maxAttempts 5, a stored "7:0" seeds 4 failures. The next wrong code then
            // triggers the lockout.
            repeat(seedFailures) {
                tracker.recordFailure(now)
            }
            failureCount = seedFailures
        }
    }

    // The companion's lockoutDuration is a separate value from tracker.lockoutDuration.
    companion object {
        /** Added to the attempt time by callers after a successful unlock. */
        val lockoutDuration: Duration = Duration.ofMinutes(30)
    }
}
