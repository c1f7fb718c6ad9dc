package util

import app.install.NamedCoroutines

/**
 * Runs [block] in place like [NamedCoroutines.run]: a failure other than cancellation is logged
 * under "Guardian.<tag>" and not rethrown. Returns the block's result, or null when it failed.
 */
suspend fun <T> runLogged(tag: String, description: String, block: suspend () -> T): T? {
    var result: T? = null
    NamedCoroutines.run(tag, description) { result = block() }
    return result
}
