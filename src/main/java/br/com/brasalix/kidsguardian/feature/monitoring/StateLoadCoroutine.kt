package br.com.brasalix.kidsguardian.feature.monitoring

import Y1.l

/** Suspends on the monitor's update flow. */
class StateLoadCoroutine(private val owner: MonitorController) {

    suspend fun run() {
        owner.monitor.updates.l()
    }
}
