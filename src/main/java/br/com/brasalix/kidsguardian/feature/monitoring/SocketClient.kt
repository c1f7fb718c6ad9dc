package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import app.install.ChangeListener
import app.net.GuardianSocket
import app.settings.WallpaperRepository
import app.settings.PreferenceKeys
import guardian.auth.DeviceTokenRefresher
import jalrezo.InstallHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogFormat

/**
 * Owns the server socket session: once the device is paired (a device id is stored) it runs [SocketSessionLoop] (token,
 * connect, wait for the session to drop, back off, fresh token) and hands the session's events
 * to [monitor], which turns them into sync requests on [syncs].
 */
class SocketClient internal constructor(
    internal val socket: GuardianSocket,
    val apiBaseUrl: String,
    private val prefs: WallpaperRepository,
    private val tokens: DeviceTokenRefresher,
    private val installs: InstallHelper,
    syncs: SocketSyncManager,
) : ChangeListener {

    /** Whether the socket session is connected, as the monitoring store keeps it. */
    class State {
        val socketConnected = MutableStateFlow(false)
    }

    val state = State()

    /** Routes this session's events and connection changes; its updates end when the session drops. */
    val monitor = SyncRequestHandler(syncs, this)

    override fun start(scope: CoroutineScope) {
        scope.launch {
            // Waits for pairing to store the device id.
            val deviceId = prefs.changes.map { it[PreferenceKeys.DEVICE_ID_KEY] }.filterNotNull().first()
            SocketSessionLoop(this@SocketClient, deviceId).run(this)
        }
    }

    /** A fresh access token for the socket handshake, or null when it cannot be had now. */
    suspend fun fetchSocketToken(deviceId: String): String? = withContext(Dispatchers.IO) {
        tokens.fetchAccessToken().also {
            if (it == null) Log.w(TAG, LogFormat.format("no socket token for device $deviceId"), null)
        }
    }

    /** Backoff before reconnect [attempt] (1 = first retry): 1 s doubling up to 30 s, like the socket's own reconnects. */
    fun backoffMs(attempt: Int): Long = minOf(MAX_BACKOFF_MS, 1_000L shl (attempt - 1).coerceIn(0, 5))

    /** Asks the install manager to look at pending installs and their status now. */
    fun fetchNow() {
        installs.pendingCheck.tryEmit(Unit)
        installs.statusCheck.tryEmit(Unit)
    }

    private companion object {
        const val TAG = "Guardian.Socket"
        const val MAX_BACKOFF_MS = 30_000L
    }
}

/** The socket session owner under the name StateLoadCoroutine gives it. */
typealias MonitorController = SocketClient
