package app.blocking

import java.time.Duration

/**
 * The plan's daily time limits per package; [onlyAllowedApps] when only the allowed apps may run
 * now, and [remaining] the device's screen time left today (null: no daily limit).
 */
data class DeviceBudget(
    val appLimits: Map<String, Duration>,
    val onlyAllowedApps: Boolean = false,
    val remaining: Duration? = null,
)
