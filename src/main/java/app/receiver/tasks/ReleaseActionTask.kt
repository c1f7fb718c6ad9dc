/*
 * Runs one adb-triggered release action on the release receiver, chosen by the text after the
 * action's last dot, and always finishes the broadcast's pending result so the receiver is let go.
 */
package app.receiver.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.util.Log
import br.com.brasalix.kidsguardian.receiver.ReleaseReceiver
import logging.LogFormat

/** Runs the adb action [action] on [receiver], then finishes the broadcast whatever happens. */
class ReleaseActionTask(
    private val action: String,
    private val receiver: ReleaseReceiver,
    private val context: Context,
    private val pendingResult: BroadcastReceiver.PendingResult,
) {
    suspend operator fun invoke() {
        try {
            // For example, "x.y.RELEASE_ALL" picks RELEASE_ALL; an unknown suffix runs nothing but
            // the broadcast is still finished.
            when (action.substringAfterLast('.')) {
                "RELEASE_ALL" -> receiver.releaseAll()
                "ARM_DEBUG_LOCK" -> receiver.armDebugLock(context)
                "UNPROVISION" -> receiver.unprovision(context)
            }
        } catch (e: Exception) {
            Log.e("Guardian.ReleaseReceiver", LogFormat.format("$action failed"), e)
        } finally {
            pendingResult.finish()
        }
    }
}
