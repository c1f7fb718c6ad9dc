package app.install

import android.util.Log
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.LogFormat
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/** Launches and runs coroutine work under a tag, so failures are logged as "Guardian.<tag>". */
object NamedCoroutines {
    /** Launches [block] in [handle]; an uncaught failure is logged by [LogExceptionHandler]. */
    fun launch(handle: CoroutineScope, tag: String, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        handle.launch(context + CoroutineName(tag) + LogExceptionHandler(tag), block = block)

    /** Runs [block] in place; a failure other than cancellation is logged and not rethrown. */
    suspend fun run(tag: String, description: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("Guardian.$tag", LogFormat.format("$description failed"), e)
        }
    }
}
