package app.install

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The Play Store install armed for auto-tap: the install manager arms it when it opens the
 * package's market page, the blocker service taps the install button and clears it.
 */
internal object InstallTap {
    val pending = MutableStateFlow<ArmedTarget?>(null)

    val flow: StateFlow<ArmedTarget?> = pending.asStateFlow()
}
