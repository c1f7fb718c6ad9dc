/*
 * As a context element keyed by CoroutineExceptionHandler, it can be placed in a coroutine context
 * as that context's handler for uncaught failures.
 */
package app.install

import android.util.Log
import logging.LogFormat
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Routes uncaught coroutine exceptions to Logcat under the
 * `Guardian.<tag>` tag.
 */
class LogExceptionHandler(
    private val tag: String,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // Passing the throwable logs its stack trace too.
        Log.e("Guardian.$tag", LogFormat.format("uncaught coroutine failure"), exception)
    }
}
