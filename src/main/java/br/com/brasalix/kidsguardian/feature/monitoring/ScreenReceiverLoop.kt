package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Intent
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Collects screen on/off broadcasts and mirrors them into the local store.
 */
class ScreenReceiverLoop(
    private val owner: UsageMonitor,
) {
    suspend fun run() {
        // Report interactive state to the local store on every screen on/off broadcast.
        val receiver =
            UsageEventReceiver(
                owner.context,
                arrayOf(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF),
                null,
            )
        // With SUSPEND, a full buffer makes the sender wait rather than drop broadcasts.
        callbackFlow(receiver).collect {
            // Every action other than SCREEN_ON stores false.
            owner.store.screenOnFlow.value = it.action == Intent.ACTION_SCREEN_ON
        }
    }
}
