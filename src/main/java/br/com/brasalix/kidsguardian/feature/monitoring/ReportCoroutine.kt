/*
 * Runs the given baseline's applyBaseline step as a single suspending call.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

class ReportCoroutine(private val owner: DeviceBaseline) {

    suspend fun run() {
        owner.applyBaseline()
    }
}
