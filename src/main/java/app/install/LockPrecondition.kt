package app.install

import app.guardian.policy.DpmGateway
import app.settings.WallpaperRepository
import java.time.Instant
import kotlinx.coroutines.flow.first

/**
 * Returns true only when ALL of the following hold:
 *  - [DpmGateway.isDeviceOwner] is true;
 *  - [WallpaperRepository.secret] holds a non-blank value;
 *  - [ScreenViewModel.bootMatched] is false;
 *  - [ScreenViewModel.lockout] is null or has already been reached.
 */
class LockPrecondition(
    private val gateway: DpmGateway,
    private val prefs: WallpaperRepository,
    private val store: ScreenViewModel,
) {
    suspend fun check(): Boolean {
        val isDeviceOwner = gateway.isDeviceOwner()
        // Suspends until secret emits, then uses only that first value.
        val secret = prefs.secret.first()
        val bootMatched = store.bootMatched.value
        val lockoutUntil = store.lockout.value
        // Taken after the reads, so the lockout test uses the time of this check.
        val now = Instant.now()
        // isBefore is strict, so a lockout ending exactly at now counts as reached and passes.
        return isDeviceOwner
            && !secret.isNullOrBlank()
            && !bootMatched
            && !(lockoutUntil != null && now.isBefore(lockoutUntil))
    }
}
