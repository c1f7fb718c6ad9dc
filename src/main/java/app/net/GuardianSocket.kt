package app.net

import android.util.Log
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.LogFormat
import io.socket.client.IO
import io.socket.client.Socket
import java.util.LinkedHashSet

/**
 * Owns the Socket.IO connection. Incoming events are deduplicated by their `eventId` and published on
 * [eventsFlow]; connectivity is published on [connectedFlow] and handshake refusals on [rejectionsFlow].
 */
internal class GuardianSocket {
    /**
     * Read from socket callback threads without a lock, and disconnect() writes it outside the
     * monitor.
     */
    @Volatile
    internal var socket: Socket? = null
    /**
     * Only changed inside the synchronized connect(). The first connection gets 1.
     */
    private var sequence: Long = 0

    /** The session id [connect] handed out last. */
    val activeSessionId: Long get() = sequence

    /* Event ids already emitted to [events]. Capped at [maxSeenIds], the oldest id is dropped first. */
    internal val seenIds = LinkedHashSet<String>()
    internal val maxSeenIds = 256
    /* Inbound events. The socket callback does a non-blocking tryEmit; DROP_OLDEST keeps the newest events
     * when the buffer is full. */
    internal val events: MutableSharedFlow<SocketEvent> =
        MutableSharedFlow(0, 64, BufferOverflow.DROP_OLDEST)
    /** Read-only view of [events]. */
    val eventsFlow: SharedFlow<SocketEvent> = events.asSharedFlow()

    /** Connectivity for the UI: true while Socket.IO reports connected, false on `disconnect`/`connect_error`.
     *  Starts false. */
    internal val connectedState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val connectedFlow: StateFlow<Boolean> = connectedState.asStateFlow()

    /** Signalled when the server refuses the handshake. Capacity-1 DROP_OLDEST. */
    internal val rejections: MutableSharedFlow<Unit> =
        MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val rejectionsFlow: SharedFlow<Unit> = rejections.asSharedFlow()

    fun disconnect() {
        // Does nothing when no socket exists. Clearing the field first makes later callbacks from
        // the old socket fail the identity check.
        val s = socket ?: return
        socket = null
        s.off()
        s.disconnect()
        connectedState.value = false
        Log.i("Guardian.Socket", LogFormat.format("disconnect requested"))
    }

    @Synchronized
    fun connect(url: String, token: String?): SocketConnection {
        // Tears down any previous socket, so only one connection is live at a time.
        disconnect()
        val s =
            IO.socket(
                url,
                IO.Options().apply {
                    reconnectionDelay = 1_000
                    reconnectionDelayMax = 30_000
                    randomizationFactor = 0.5
                    /* Handshake auth. */
                    auth = mapOf("token" to token, "app" to GUARDIAN_APP)
                },
            )
        s.on("connect", SocketEventListener(this, s, 0))
        s.on("disconnect", SocketEventListener(this, s, 1))
        s.on("connect_error", SocketEventListener(this, s, 2))
        s.onAnyIncoming(SocketEventListener(this, s, 3))
        // Set before the call below, so callbacks it triggers pass the listener's identity check.
        socket = s
        Log.i("Guardian.Socket", LogFormat.format("connecting"))
        s.connect()
        return SocketConnection(++sequence)
    }
}

/**
 * Sent as "app" in the handshake auth map.
 */
private const val GUARDIAN_APP = "guardian"
