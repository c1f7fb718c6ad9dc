package app.ui

import java.time.Instant

internal suspend fun LauncherViewModel.instantSuspend(clockNow: Instant, locked: Boolean, attempts: Int) {
    // A failed unlock attempt goes to the view model's unlock-gate report.
    UnlockRequest(this)(clockNow, locked, attempts)
}
