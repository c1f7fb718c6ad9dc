package app.selfupdate

import android.content.BroadcastReceiver
import br.com.brasalix.kidsguardian.feature.updates.InstallResultReceiver
import java.time.Instant

/** hands the outcome of an install to the receiver's sink, then finishes the pending broadcast */
internal class InstallResultRecorder(
    private val receiver: InstallResultReceiver,
    private val packageName: String,
    private val name: String,
    private val detail: String,
    private val pendingResult: android.content.BroadcastReceiver.PendingResult,
) {
    suspend fun run() {
        // finish() sits in finally, so the pending broadcast is finished even if recordInstall
        // throws.
        try {
            receiver.sink.recordInstall(packageName, name, detail, Instant.now())
        } finally {
            pendingResult.finish()
        }
    }
}
