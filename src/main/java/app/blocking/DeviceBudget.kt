package app.blocking

import java.time.Duration

/** The plan's daily time limits per package. */
data class DeviceBudget(val appLimits: Map<String, Duration>)
