package app.boot

import android.content.BroadcastReceiver
import android.util.Log
import logging.LogFormat
import br.com.brasalix.kidsguardian.feature.boot.BootReceiver
import kotlinx.coroutines.delay

/**
 * Re-lock the device if it was locked from the supervisor before the reboot.
 *
 * The lock flag is read up to three times, one second apart. If it says the device is
 * locked, the lock screen is launched again. The broadcast's pending result is finished
 * in every case.
 */
class BootLockCheck(
    private val receiver: BootReceiver,
    private val pendingResult: BroadcastReceiver.PendingResult,
) {
    suspend fun run(): Unit = pendingResult.run {
        try {
            var locked: Boolean? = null
            // Attempts 1 to 3; a read that throws gives null and is tried again.
            for (attempt in 1 until 4) {
                locked = runCatching {
                    receiver.prefs.readLockState().block != null
                }
                    .onFailure {
                        Log.e("Guardian." + "Boot", LogFormat.format("supervisor lock read failed ($attempt)"), it)
                    }
                    .getOrNull()
                // A successful read ends the loop, whether the device is locked or not.
                if (locked != null) break
                delay(1_000)  // wait before the next read
            }
            // If the breaker is tripped we DO NOT relaunch.
            val launcher = receiver.lockLauncher
            val dormant = launcher.isBreakerTripped()
            // If every read failed, locked stays null and the screen is not relaunched.
            if (locked == true && !dormant) {
                Log.i("Guardian." + "Boot", LogFormat.format(
                    "supervisor lock active; relaunching its screen",
                ))
                launcher.launchLockScreen()
            }
        } finally {
            // Runs even on failure or cancellation, so the broadcast is always finished.
            finish()
        }
    }
}
