/*
 * Runs one reconnecting socket session for a device until the calling coroutine is cancelled or a
 * call throws. Each pass fetches a token, starts a state-load job, connects, waits for that job,
 * then waits an attempt-numbered backoff and fetches a new token. A null token skips straight to
 * the backoff. A watchdog collects the connected flow with the same failure counter the backoff
 * reads. On exit, the watchdog is cancelled and only a socket session this loop opened is
 * disconnected.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import app.blocking2.StateCollector
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LogFormat
import app.net.SocketConnection

/**
 * One reconnect episode: obtain a socket token and connect; whenever the session drops,
 * back off and retry with a fresh token until cancelled.
 */
class SocketSessionLoop(
    private val owner: SocketClient,
    private val selfDeviceId: String,
) {
    suspend fun run(scope: CoroutineScope) {
        val failedAttempts = AtomicInteger(0)
        val watchdog = scope.launch {
            owner.socket.connectedFlow.collect(StateCollector(failedAttempts, 10))
        }
        var heldConnection: SocketConnection? = null
        try {
            var token = owner.fetchSocketToken(selfDeviceId)
            while (true) {
                if (token != null) {
                    // With UNDISPATCHED, the state load runs up to its first suspension before
                    // connect is called.
                    val stateJob =
                        scope.async(
                            start = CoroutineStart.UNDISPATCHED,
                            block = { StateLoadCoroutine(owner).run() },
                        )
                    heldConnection = owner.socket.connect(owner.apiBaseUrl, token)
                    stateJob.await()
                }
                // Disconnected: back off, then fetch a fresh token.
                val attempt = failedAttempts.incrementAndGet()
                val delayMs = owner.backoffMs(attempt)
                Log.i(
                    "Guardian.Socket",
                    LogFormat.format("reconnecting with a fresh token in ${delayMs} ms"),
                )
                delay(delayMs)
                token = owner.fetchSocketToken(selfDeviceId)
            }
        } finally {
            watchdog.cancel()
            heldConnection?.let { connection ->
                Log.i("Guardian.Socket", LogFormat.format("session ended; disconnecting"))
                val socket = owner.socket
                // Only tear down the socket if it still belongs to this session.
                synchronized(socket) {
                    // A newer session may have replaced this one; comparing session ids keeps this
                    // loop from disconnecting it.
                    if (connection.sessionId == socket.activeSessionId) {
                        socket.disconnect()
                    }
                }
            }
            if (!owner.socket.connectedFlow.value) {
                owner.state.socketConnected.value = false
            }
        }
    }
}
