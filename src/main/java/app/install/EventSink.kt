package app.install

import app.blocking.ConfigEntry
import java.time.Instant

/** Receives the events reported to the parent panel. */
interface EventSink {
    suspend fun recordTamper(event: ConfigEntry)

    suspend fun recordInstall(pkg: String, label: String?, kind: String, at: Instant)
}
