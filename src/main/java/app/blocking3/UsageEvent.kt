package app.blocking3

import app.blocking.ScreenState
import java.time.Instant

/** One raw usage event: [packageName] resumed or paused, or the screen went off. */
data class UsageEvent(val packageName: String, val type: ScreenState, val timestamp: Instant)
