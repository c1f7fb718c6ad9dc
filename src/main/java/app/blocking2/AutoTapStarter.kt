/*
 * Mirrors each pending-install change onto the accessibility service and reconfigures it. It then
 * waits out the rest of a 20-second budget, counted from when that install was armed, before
 * clearing it.
 */
package app.blocking2

import android.os.SystemClock
import android.util.Log
import logging.LogFormat
import br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

/**
 * Arms auto-tap for each pending install and, if no install button was tapped
 * within 20 s, disarms that install again.
 */
class AutoTapStarter(private val service: AppBlockerAccessibilityService) {
    suspend fun start() {
        // collectLatest cancels a running wait when a new pending value arrives, so only the
        // newest install's timer can clear anything.
        service.tap.flow.collectLatest { pending ->
            service.pendingInstall = pending
            service.watchPlayStore = pending != null
            service.updateServiceInfo()
            val install = pending ?: return@collectLatest
            Log.i(TAG, LogFormat.format("auto-tap armed for ${install.packageName}"))
            // Waits for whatever remains of 20 s since arming. Armed at 1 000 ms with now at 6 000
            // ms gives 15 000 ms; once now is past 21 000 ms the coercion makes it zero.
            delay(
                (install.armedAtElapsedMs + 20_000 - SystemClock.elapsedRealtime())
                    .coerceAtLeast(0),
            )
            Log.i(
                TAG,
                LogFormat.format(
                    "auto-tap: no install button for ${install.packageName} in 20 s; " +
                        "leaving it to a manual tap",
                ),
            )
            val installId = install.id
            // Clears the slot only if it still holds this install's id, so a different install
            // that has replaced it stays in place.
            service.tap.pending.update { current ->
                if (current?.id == installId) null else current
            }
        }
    }

    private companion object {
        const val TAG = "Guardian.Blocking"
    }
}
