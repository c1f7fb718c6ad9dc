package app.install

import app.blocking.DevicePlan
import app.blocking.ScreenTimeRule

/**
 * A published rule together with its device plan.
 */
data class PublishedPolicy(
    val rule: ScreenTimeRule?,
    val plan: DevicePlan,
)
