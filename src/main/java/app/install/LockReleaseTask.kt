/*
 * Runs the owner's applyDebugPolicy, re-adding the debugging restriction when armed.
 */
package app.install

class LockReleaseTask(private val owner: SupervisorLockController) {
    suspend fun run() {
        owner.applyDebugPolicy()
    }
}
