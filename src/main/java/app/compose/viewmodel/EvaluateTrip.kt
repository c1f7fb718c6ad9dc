package app.compose.viewmodel

import app.blocking3.CrashState
import app.blocking3.DetectionResult

private const val TRIP_CRASHES = 3
private const val TRIP_WINDOW_MS = 120_000L
private const val UNKNOWN_BOOT = -1

/**
 * Counts one lock-screen crash at [elapsed] (elapsedRealtime) on boot [boot] into the [stored] breaker
 * record. A record of another boot (or, with an unknown boot count, a later elapsed time) starts over;
 * [TRIP_CRASHES] crashes within [TRIP_WINDOW_MS] trip the breaker for the rest of the boot.
 */
fun evaluateTrip(stored: CrashState?, boot: Int, elapsed: Long): DetectionResult {
    val sameBoot = stored != null && if (stored.boot == UNKNOWN_BOOT || boot == UNKNOWN_BOOT) {
        elapsed >= stored.lastElapsed
    } else {
        stored.boot == boot
    }
    val base = if (sameBoot) stored!! else CrashState(boot, elapsed, emptyList(), tripped = false, reported = false)
    val crashes = base.crashes.filter { elapsed - it in 0 until TRIP_WINDOW_MS } + elapsed
    val trips = crashes.size >= TRIP_CRASHES
    val next = base.copy(lastElapsed = elapsed, crashes = crashes, tripped = base.tripped || trips)
    return DetectionResult(next, next.tripped && !base.tripped)
}
