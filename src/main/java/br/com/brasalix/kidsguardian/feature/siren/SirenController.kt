package br.com.brasalix.kidsguardian.feature.siren

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.blocking.BlockReason
import app.blocking.BlockState
import app.blocking.BlockedState
import app.blocking.JalreZo
import app.blocking.SirenState
import app.install.ChangeListener
import app.install.ScreenViewModel
import br.com.brasalix.kidsguardian.feature.monitoring.BlockingOverlayCoroutine
import br.com.brasalix.kidsguardian.feature.monitoring.OverlayController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Follows the store's siren state: when it starts ringing, [SirenForegroundService] plays and the
 * overlay shows the SIREN_ACTIVE block; when it stops, the service gets the acknowledge action and
 * the overlay goes.
 */
class SirenController(
    private val context: Context,
    private val store: ScreenViewModel,
    private val overlay: OverlayController,
) : ChangeListener {
    override fun start(scope: CoroutineScope) {
        // The overlay's window calls run on the main thread; nothing is sent before the first ring.
        scope.launch(Dispatchers.Main) {
            store.siren.map { it == SirenState.RINGING }.distinctUntilChanged().dropWhile { !it }.collect { ringing ->
                val service = Intent(context, SirenForegroundService::class.java)
                if (ringing) {
                    ContextCompat.startForegroundService(context, service)
                } else {
                    context.startService(service.setAction(ACK))
                }
                val state: BlockState = if (ringing) BlockedState(BlockReason.SIREN_ACTIVE, MESSAGE) else JalreZo
                @Suppress("UNCHECKED_CAST")
                (BlockingOverlayCoroutine(state, overlay, null) as suspend () -> Unit)()
            }
        }
    }

    private companion object {
        const val ACK = "com.example.kidsguardian.SIREN_ACK"

        /** The launcher's text for a SIREN_ACTIVE block. */
        const val MESSAGE = "Sirene ativa. Atenda primeiro."
    }
}
