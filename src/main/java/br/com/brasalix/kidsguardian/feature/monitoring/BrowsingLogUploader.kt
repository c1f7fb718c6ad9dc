package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import app.install.ChangeListener
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.LogFormat
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The child's browsing log: hourly visit counts per domain, sent in one batch like the activity log. */
interface BrowsingLogApi {
    @POST("api/children/{childId}/browsing-logs/batch")
    suspend fun uploadBrowsingLogs(@Path("childId") childId: String, @Body entries: List<BrowsingEntry>)
}

/** The uploader under the name its flush pass uses: reconcile sends what the queue holds. */
typealias ConnectionStateFlusher = BrowsingLogUploader

/**
 * Sends the [queue]'s hourly browsing rows to the server: at once when the network comes back,
 * and on every pass while it is up. Rows older than the queue's retention are not sent; rows the
 * server took leave the queue unless their count grew meanwhile.
 */
class BrowsingLogUploader(
    private val queue: BrowsingQueue,
    private val api: BrowsingLogApi,
    private val prefs: WallpaperRepository,
    /** Whether the device has a validated internet connection (UsageSyncer.connectedFlow). */
    val isConnected: Flow<Boolean>,
) : ChangeListener {

    @Volatile
    private var connected = false

    private val uploadLock = Mutex()

    override fun start(scope: CoroutineScope) {
        scope.launch { StateObserver(this@BrowsingLogUploader).observe() }
        scope.launch {
            while (true) {
                delay(PASS_INTERVAL_MS)
                if (!connected) continue
                try {
                    FlushCoroutine(this@BrowsingLogUploader).run()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, LogFormat.format("browsing upload failed"), e)
                }
            }
        }
    }

    /** A connection sends what is queued at once. */
    suspend fun onConnectivityChanged(connected: Boolean) {
        this.connected = connected
        if (connected) runCatching { reconcile() }.onFailure { if (it is CancellationException) throw it }
    }

    /** One upload of the recent queued rows; the rows the server took are dropped from the queue. */
    suspend fun reconcile() = uploadLock.withLock {
        val childId = prefs.changes.first()[PreferenceKeys.CHILD_ID_KEY] ?: return@withLock
        val pending = withContext(Dispatchers.IO) { queue.recentEntries(queue.load()) }
        if (pending.isEmpty()) return@withLock
        api.uploadBrowsingLogs(childId, pending)
        queue.writeCounts(pending)
        Log.i(TAG, LogFormat.format("uploaded ${pending.size} browsing rows"))
    }

    private companion object {
        const val TAG = "Guardian.BrowsingSync"
        const val PASS_INTERVAL_MS = 60_000L
    }
}
