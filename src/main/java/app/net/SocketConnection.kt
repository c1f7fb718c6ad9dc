package app.net

/** One connect call of [GuardianSocket]; [sessionId] tells it from later ones. */
data class SocketConnection(val sessionId: Long)
