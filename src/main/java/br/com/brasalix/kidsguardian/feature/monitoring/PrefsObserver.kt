/*
 * Forwards each change in the owner's prefs to onPrefsChanged, skipping consecutive equal values.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import kotlinx.coroutines.flow.distinctUntilChanged

internal class PrefsObserver(private val owner: RulesSyncer) {

    suspend fun observe() {
        owner.prefs.changes.distinctUntilChanged().collect { owner.onPrefsChanged(it) }
    }
}
