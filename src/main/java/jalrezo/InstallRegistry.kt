package jalrezo

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

/** The outcome of an install session: a PackageInstaller status and its message. */
data class SessionResult(val status: Int, val message: String)

/** Install sessions waiting for their result broadcast, by install id. */
object InstallRegistry {
    val pending: MutableMap<String, CompletableDeferred<SessionResult>> = ConcurrentHashMap()
}
