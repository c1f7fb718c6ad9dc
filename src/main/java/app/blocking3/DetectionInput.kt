package app.blocking3

import app.blocking.DevicePlan
import app.blocking.ScreenTimeRule
import java.time.Duration
import java.time.Instant
import java.time.ZoneId

/**
 * Everything one detection pass is allowed to consult.
 */
data class DetectionInput(
    val events: List<UsageEvent>,
    val dayStart: Instant,
    val now: Instant,
    val plan: DevicePlan,
    val blockedSince: Map<String, BlockMark>,
    val appLimits: LinkedHashMap<String, Duration>,
    val rule: ScreenTimeRule?,
    val zone: ZoneId,
    val budgetExhaustedSince: Instant?,
)
