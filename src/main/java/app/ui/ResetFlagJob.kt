/*
 * Sets the owner's override flag to false after a two-minute suspension.
 */
package app.ui

import kotlinx.coroutines.delay

class ResetFlagJob(private val owner: GuardianViewModel) {

    suspend fun resetFlag() {
            delay(2 * 60_000)
            owner.overrideFlag.value = false
        }
}
