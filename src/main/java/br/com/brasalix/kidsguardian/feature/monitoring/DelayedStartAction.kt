/*
 * Defers a recomputation of UsageMonitor state to a suspending call.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

/** Recomputes [UsageMonitor]'s state. */
class DelayedStartAction(
    private val owner: UsageMonitor,
) {
    suspend fun run() {
        owner.computeState()
    }
}
