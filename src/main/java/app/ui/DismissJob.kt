/*
 * Clears the owner's message after suspending for four seconds in dismiss.
 */
package app.ui

import kotlinx.coroutines.delay

class DismissJob(private val owner: HomeViewModel) {

    suspend fun dismiss() {
        delay(4000)
        owner.message.value = null
    }
}
