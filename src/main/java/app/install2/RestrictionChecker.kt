package app.install2

import androidx.datastore.preferences.core.stringPreferencesKey
import app.blocking2.DeviceInfo
import app.blocking3.LockState
import app.data.SecureStore
import app.settings.WallpaperRepository
import app.ui.LockoutGuard
import app.ui.UnlockResult
import java.time.Instant

/**
 * The supervisor lock's code gate: the guardian's unlock code, with its lockout persisted under "lockout_" plus
 * [store]'s key suffix. A right code releases the lock through [unlock]; every wrong one goes to [attempts], which
 * alerts on a streak of failures, or at once when the failure locks the gate.
 */
class RestrictionChecker(
    store: RemoteInstaller,
    deviceInfo: DeviceInfo,
    private val unlock: suspend (String) -> Boolean,
    private val attempts: ComponentDispatcher,
) {
    private val guard = LockoutGuard(
        LockState.UNLOCK,
        SecureStore(store.first as WallpaperRepository, stringPreferencesKey("lockout_" + store.second)),
        onFailure = { at, locked, count -> attempts.recordUnlockAttempt(at.toEpochMilli(), locked, count, at) },
    )

    suspend fun verifyCode(secret: String?, code: String, now: Instant): UnlockResult {
        val result = guard.tryAttempt(secret, code.trim(), now)
        if (result == UnlockResult.Success) unlock(code)
        return result
    }
}
