package app.net

import com.google.gson.JsonObject

/** One server-pushed event: the socket event name [name], its decoded [payload] and a [id] for dedup. */
internal data class SocketEvent(val id: String, val name: String, val payload: JsonObject)
