package app.blocking2

import android.util.Log
import logging.LogFormat
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException

/**
 * Runs one Play Store window pass for the current time and zone, logging
 * failures instead of propagating them.
 */
class PlayStoreWindowJob(private val window: PlayStoreWindow) {
    fun run() {
        try {
            // The time and zone are read on every call. Only cancellation reaches the caller.
            window.applyWindow(Instant.now(), ZoneId.systemDefault())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, LogFormat.format("play store pass failed"), e)
        }
    }

    private companion object {
        private const val TAG = "Guardian.PlayStoreWindow"
    }
}
