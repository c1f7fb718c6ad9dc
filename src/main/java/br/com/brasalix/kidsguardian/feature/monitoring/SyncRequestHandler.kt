package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import logging.LogFormat
import app.net.SocketEvent

/**
 * Routes socket events to sync requests on [SocketSyncManager] and mirrors the socket's
 * connected state into the local store.
 */
class SyncRequestHandler(
    private val syncState: SocketSyncManager,
    private val owner: SocketClient,
) {
    /** Maps one socket event to a sync scope and requests that sync. */
    fun routeTrigger(event: SocketEvent) {
        val scope =
            when (event.name) {
                "sync:request" ->
                    when (runCatching { event.payload.q("kind")?.l() }.getOrNull()) {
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
            synchronized(syncState.pendingScopes) {
                syncState.pendingScopes.add(scope)
            }
            // The wakeup is sent after the scope is added, so the woken consumer can see it.
            syncState.wakeups.l(Unit)
            // Only install and full syncs also call fetchNow.
            if (scope == SyncScope.INSTALL || scope == SyncScope.ALL) {
                owner.fetchNow()
            }
        }
    }

    /** Stores the socket's connected state; on connect, requests a full sync. */
    fun onConnectionChanged(connected: Boolean) {
        // A disconnect only records false and queues no sync.
        owner.state.socketConnected.value = connected
        if (connected) {
            synchronized(syncState.pendingScopes) {
                syncState.pendingScopes.add(SyncScope.ALL)
            }
            syncState.wakeups.l(Unit)
            owner.fetchNow()
        }
    }
}
