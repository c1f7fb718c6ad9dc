package app.ui

import android.util.Log
import logging.LogFormat
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.first

/**
 * Confere o código no modo escolhido. Com acerto, abre a janela de manutenção
 * ou volta para a tela inicial; com erro, publica a mensagem do resultado.
 */
suspend fun GuardianViewModel.submitCode(mode: LockMode, code: String, maintenanceOnly: Boolean) {
    val secret = prefs.secret.first()
    val now = Instant.now()
    val result = try {
        when (mode) {
            LockMode.Unlock -> unlockGate.attemptAndLock(secret, code, now)
            LockMode.Maintenance -> maintenanceGate.tryAttempt(secret, code, now)
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Log.e("Guardian.HomeViewModel", LogFormat.format("code submit failed"), error)
        UnlockResult.Wrong
    }
    // Only Success continues. Every other result publishes its message and leaves the mode
    // unchanged.
    if (result != UnlockResult.Success) {
        codeMessage.value = result.message
        return
    }
    if (maintenanceOnly) {
        val controller = maintenance
        controller.notices.clear("no_control_apps")
        // The window is measured from this fresh clock reading, after the check, not from now.
        val endsAt = Instant.now().plus(MaintenanceController.WINDOW)
        val maintenanceState = controller.state
        maintenanceState.endsAt.value = endsAt
        // Substitui qualquer janela de manutenção anterior.
        controller.job?.cancel()
        controller.job = launchTraced(controller.scope, "Maintenance", EmptyCoroutineContext) {
            controller.runWindow()
        }
        maintenanceState.persist()
        showMode(HomeMode.Maintenance)
    } else {
        goHome()
    }
}
