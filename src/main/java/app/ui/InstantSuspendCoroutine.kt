package app.ui

import java.time.Instant

internal suspend fun LauncherViewModel.instantSuspend(clockNow: Instant, incrementAttempt: Boolean, attempts: Int) {
    // A failed unlock attempt goes to the view model's unlock-gate report.
    UnlockRequest(this)(clockNow, incrementAttempt, attempts)
}
