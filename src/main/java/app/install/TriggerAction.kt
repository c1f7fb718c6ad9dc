/*
 * Forwards its stored request to owner's sink through a suspending sync call.
 */
package app.install

import app.blocking.ConfigEntry

internal class TriggerAction(private val owner: SupervisorLock, private val request: ConfigEntry) {
    suspend operator fun invoke() = owner.sink.sync(request)
}
