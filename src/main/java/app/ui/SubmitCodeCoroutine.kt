/*
 * Checks a submitted code against the secret read from the store's preferences at the current time
 * and publishes the result's message to lockFlow.
 */
package app.ui

import android.util.Log
import logging.LogFormat
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

internal class SubmitCodeCoroutine(
    private val viewModel: SupervisorLockStore,
    private val code: String
) {
    suspend operator fun invoke() {
        val result = try {
            val verifier = viewModel.codeVerifier
            val secret = viewModel.prefs.secret.first()
            verifier.verifyCode(secret, code, Instant.now())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("Guardian.SupervisorLock", LogFormat.format("code submit failed"), e)
            // Any other failure, including reading the secret, is logged and treated as a wrong
            // code.
            UnlockResult.Wrong
        }
        viewModel.lockFlow.value = result.message
    }
}
