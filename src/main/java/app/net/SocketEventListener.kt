/*
 * Turns Socket.IO callbacks for one connection into state on its GuardianSocket owner. Connect and
 * disconnect set connectedState; a connect error either signals a rejection or is only logged.
 * Every other incoming event is parsed into a JsonObject, checked against owner.seenIds by its
 * eventId and emitted on owner.events. The dedup block locks the owner object, the same monitor
 * that the @Synchronized connect holds.
 */
package app.net

import android.util.Log
import app.install2.AppUtils
import logging.LogFormat
import io.socket.client.Socket
import io.socket.emitter.Emitter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/** Socket.IO listener for one [GuardianSocket] connection; [kind] selects connect (0), disconnect (1),
 *  connect_error (2) or any incoming event (3). Callbacks from a socket that was since replaced are ignored. */
internal class SocketEventListener(private val owner: GuardianSocket, private val socket: Socket, private val kind: Int) :
    Emitter.Listener {
    /**
     * For the catch-all listener, the code expects args[0] to be the event name and args[1] its
     * first payload.
     */
    override fun call(vararg args: Any?) {
        when (kind) {
            0 ->
                if (owner.socket === socket) {
                    owner.connectedState.value = true
                    Log.i("Guardian.Socket", LogFormat.format("connected"))
                }

            1 ->
                if (owner.socket === socket) {
                    owner.connectedState.value = false
                    Log.i("Guardian.Socket", LogFormat.format("disconnected: ${args.firstOrNull()}"))
                }

            2 ->
                if (owner.socket === socket) {
                    owner.connectedState.value = false
                    /* An error object that is not a Throwable is treated as a handshake refusal. */
                    val err = args.firstOrNull()
                    // A null error and a Throwable both take the debug branch, and reconnection
                    // continues with the owner's retry options.
                    if (err != null && err !is Throwable) {
                        Log.w(
                            "Guardian.Socket",
                            LogFormat.format("handshake refused: ${AppUtils.errorMessage(err)}"),
                            null
                        )
                        // The capacity-1, DROP_OLDEST buffer means repeated refusals collapse into
                        // one pending signal, and because there is no replay the signal is lost if
                        // nothing is collecting.
                        owner.rejections.tryEmit(Unit)
                    } else Log.d(
                        "Guardian.Socket",
                        LogFormat.format("connect error (will retry): ${AppUtils.errorMessage(err)}")
                    )
                }

            else ->
                if (owner.socket === socket) {
                    // An event whose first argument is not a String is dropped without being
                    // logged.
                    val name = args.firstOrNull() as? String
                    if (name != null) {
                        /* The payload may arrive as an object or as JSON text; anything unparsable becomes empty. */
                        val payload =
                            runCatching {
                                val raw = args.getOrNull(1)
                                // For example, the text {"eventId":"a1"} parses. A JSON array or
                                // scalar makes asJsonObject throw, which runCatching turns into
                                // null and then an empty JsonObject.
                                when (raw) {
                                    null -> null
                                    is JsonObject -> raw
                                    is String -> JsonParser.parseString(raw).asJsonObject
                                    else -> JsonParser.parseString(raw.toString()).asJsonObject
                                }
                            }.getOrNull() ?: JsonObject()
                        // A missing or JSON-null eventId, or one that is an object or array,
                        // yields null, and the event then skips dedup.
                        val eventId = runCatching { payload.get("eventId")?.asString }.getOrNull()
                        if (eventId != null) {
                            /* Under the same lock as owner's other users, so the check-then-act can't race. */
                            synchronized(owner) {
                                // Returning here leaves call(), so a repeated id is neither logged
                                // nor emitted.
                                if (owner.seenIds.contains(eventId)) return
                                owner.seenIds.add(eventId)
                                // Insertion order decides eviction: the 257th distinct id removes
                                // the earliest one, so an evicted id would be emitted again if it
                                // arrived later.
                                if (owner.seenIds.size > owner.maxSeenIds) {
                                    val iterator = owner.seenIds.iterator()
                                    if (iterator.hasNext()) {
                                        iterator.next()
                                        iterator.remove()
                                    }
                                }
                            }
                        }
                        Log.d("Guardian.Socket", LogFormat.format("event $name"))
                        // Events without an eventId get a random UUID, so consumers always see a
                        // non-null id.
                        owner.events.tryEmit(SocketEvent(eventId ?: UUID.randomUUID().toString(), name, payload))
                    }
                }
        }
    }
}
