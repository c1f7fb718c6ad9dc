/*
 * Passes every connectedFlow value to onConnectedChanged, suspending while it collects.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

class RestrictionObserver(private val owner: UsageSyncer) {
    suspend fun observe() = owner.connectedFlow.collect { owner.onConnectedChanged(it) }
}
