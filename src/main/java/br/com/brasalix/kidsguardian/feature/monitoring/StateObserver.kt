/*
 * Passes every isConnected value to onConnectivityChanged, suspending while it collects.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

class StateObserver(private val owner: BrowsingLogUploader) {
    suspend fun observe() = owner.isConnected.collect { owner.onConnectivityChanged(it) }
}
