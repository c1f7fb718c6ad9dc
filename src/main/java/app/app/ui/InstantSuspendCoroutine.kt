package app.ui

import java.time.Instant

internal suspend fun LauncherViewModel.instantSuspend(clockNow: Instant, incrementAttempt: Boolean, attempts: Int) {
    // The same instant goes in both as epoch milliseconds and as an Instant.
    clockMonitor.checkAttempts(clockNow.toEpochMilli(), incrementAttempt, attempts, clockNow)
}
