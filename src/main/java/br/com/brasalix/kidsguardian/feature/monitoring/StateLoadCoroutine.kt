package br.com.brasalix.kidsguardian.feature.monitoring

import kotlinx.coroutines.flow.collect

/** Suspends on the monitor's update flow. */
class StateLoadCoroutine(private val owner: MonitorController) {

    suspend fun run() {
        owner.monitor.updates.collect()
    }
}
