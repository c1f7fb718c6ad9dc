/*
 * Runs the given flusher's reconcile step as a single suspending call.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

class FlushCoroutine(private val flusher: ConnectionStateFlusher) {

    suspend fun run() {
        flusher.reconcile()
    }
}
