package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import logging.LogFormat
import app.net.SocketEvent
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Routes socket events to sync requests on [SocketSyncManager] and mirrors the socket's
 * connected state into the local store.
 */
class SyncRequestHandler(
    private val syncs: SocketSyncManager,
    private val owner: SocketClient,
) {
    /** Maps one socket event to a sync scope and requests that sync. */
    internal fun routeTrigger(event: SocketEvent) {
        val scope =
            when (event.name) {
                "sync:request" ->
                    when (runCatching { event.payload.get("kind")?.asString }.getOrNull()) {
                        "control" -> SyncScope.CONTROL
                        "rules" -> SyncScope.RULES
                        "install" -> SyncScope.INSTALL
                        "appearance" -> SyncScope.APPEARANCE
                        else -> SyncScope.ALL
                    }
                in SocketEventMap.FULL_SYNC_WIRES -> SyncScope.ALL
                else -> null
            }
        if (scope != null) {
            Log.i("Guardian.Socket", LogFormat.format("${event.name} -> sync $scope"))
            // The add holds the set's lock, so it cannot interleave with other access under that
            // lock.
            synchronized(syncs.pendingScopes) {
                syncs.pendingScopes.add(scope)
            }
            // The wakeup is sent after the scope is added, so the woken consumer can see it.
            syncs.wakeups.trySend(Unit)
            // Only install and full syncs also call fetchNow.
            if (scope == SyncScope.INSTALL || scope == SyncScope.ALL) {
                owner.fetchNow()
            }
        }
    }

    /**
     * This session's updates: routes each socket event and connection change until the session
     * drops (connected, then disconnected) or the server refuses the handshake, then completes.
     */
    val updates: Flow<Unit>
        get() = flow {
            coroutineScope {
                val events = launch { owner.socket.eventsFlow.collect { routeTrigger(it) } }
                merge(
                    owner.socket.connectedFlow.onEach { onConnectionChanged(it) }.dropWhile { !it }.filter { !it },
                    owner.socket.rejectionsFlow.map { false },
                ).first()
                events.cancel()
            }
        }

    /** Stores the socket's connected state; on connect, requests a full sync. */
    fun onConnectionChanged(connected: Boolean) {
        // A disconnect only records false and queues no sync.
        owner.state.socketConnected.value = connected
        if (connected) {
            synchronized(syncs.pendingScopes) {
                syncs.pendingScopes.add(SyncScope.ALL)
            }
            syncs.wakeups.trySend(Unit)
            owner.fetchNow()
        }
    }
}
