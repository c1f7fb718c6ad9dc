/*
 * Sends the body's result to eventChannel; manualFlag is cleared even when either call throws.
 */
package app.ui

internal suspend fun loadingFlagCoroutine(
    model: GuardianViewModel,
    body: suspend () -> Any,
) {
    try {
        model.eventChannel.send(body())
    } finally {
        model.manualFlag.value = false
    }
}
