package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import app.blocking.ScreenState
import app.blocking3.UsageEvent
import app.install.ChangeListener
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.ui.ActionCallbacks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.LogFormat
import java.time.Duration
import java.time.Instant
import java.util.UUID

/**
 * Uploads the app usage sessions to the child's activity log. Every minute the usage events since
 * the last pass become sessions (an app from its resume to its pause, the next resume or the
 * screen going off) appended to the [queue]; while the network is up the queued sessions go to
 * the server in one batch, and the ones it took leave the queue.
 */
class UsageSyncer(
    private val context: Context,
    private val reader: UsageEventReader,
    private val queue: UsageQueue,
    private val api: ActivityLogApi,
    private val prefs: WallpaperRepository,
) : ChangeListener {

    /** Whether the device has a validated internet connection; repeats are dropped. */
    val connectedFlow: Flow<Boolean> = callbackFlow {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                trySend(caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        trySend(false)
        cm.registerDefaultNetworkCallback(callback)
        awaitClose { cm.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    @Volatile
    private var connected = false

    /** Start of the first session not yet queued. */
    private var since: Instant = Instant.now()

    private val uploadLock = Mutex()

    override fun start(scope: CoroutineScope) {
        scope.launch { RestrictionObserver(this@UsageSyncer).observe() }
        scope.launch {
            while (true) {
                delay(PASS_INTERVAL_MS)
                try {
                    queueSessions()
                    if (connected) upload()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, LogFormat.format("usage pass failed"), e)
                }
            }
        }
    }

    /** A connection sends what is queued at once. */
    suspend fun onConnectedChanged(connected: Boolean) {
        this.connected = connected
        if (connected) runCatching { upload() }.onFailure { if (it is CancellationException) throw it }
    }

    private suspend fun queueSessions() {
        val end = Instant.now()
        val events = withContext(Dispatchers.IO) { reader.readAppEvents(since, end) }.sortedBy { it.timestamp }
        val sessions = ArrayList<ActivityLogDto>()
        var open: UsageEvent? = null
        fun close(at: Instant) {
            val start = open ?: return
            open = null
            val seconds = Duration.between(start.timestamp, at).seconds
            if (seconds > 0) sessions += session(start, at, seconds)
        }
        for (event in events) {
            when (event.type) {
                ScreenState.RESUMED -> {
                    close(event.timestamp)
                    open = event
                }
                ScreenState.PAUSED -> if (event.packageName == open?.packageName) close(event.timestamp)
                ScreenState.SCREEN_OFF -> close(event.timestamp)
            }
        }
        // A session still open is read again, whole, on the next pass.
        since = open?.timestamp ?: end
        if (sessions.isNotEmpty()) queue.runLocked(ActionCallbacks(15, queue, sessions))
    }

    private fun session(start: UsageEvent, end: Instant, seconds: Long): ActivityLogDto {
        val pkg = start.packageName
        val label = runCatching {
            context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(pkg, 0)).toString()
        }.getOrNull()
        // Derived from the package and start, so a session read twice keeps one id.
        val id = UUID.nameUUIDFromBytes("$pkg@${start.timestamp.toEpochMilli()}".toByteArray()).toString()
        return ActivityLogDto(id, pkg, label, ViolationMonitor.formatTimestamp(start.timestamp), ViolationMonitor.formatTimestamp(end), seconds)
    }

    private suspend fun upload() = uploadLock.withLock {
        val childId = prefs.changes.first()[PreferenceKeys.CHILD_ID_KEY] ?: return@withLock
        val pending = queue.runLocked { queue.readSessions() }
        if (pending.isEmpty()) return@withLock
        api.uploadActivityLogs(childId, pending)
        queue.runLocked(ActionCallbacks(16, queue, pending.mapTo(HashSet()) { it.clientSessionId }))
        Log.i(TAG, LogFormat.format("uploaded ${pending.size} usage sessions"))
    }

    private companion object {
        const val TAG = "Guardian.UsageSync"
        const val PASS_INTERVAL_MS = 60_000L
    }
}
