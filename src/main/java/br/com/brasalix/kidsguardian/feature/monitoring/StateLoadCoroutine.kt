package br.com.brasalix.kidsguardian.feature.monitoring

import kotlinx.coroutines.flow.collect as l

/** Suspends on the monitor's update flow. */
class StateLoadCoroutine(private val owner: MonitorController) {

    suspend fun run() {
        owner.monitor.updates.l()
    }
}
