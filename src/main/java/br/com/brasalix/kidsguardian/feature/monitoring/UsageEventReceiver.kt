package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlin.coroutines.Continuation

/**
 * The callbackFlow body of [ScreenReceiverLoop]: registers a [MonitoringReceiver] for [actions]
 * that passes each broadcast into the flow, and unregisters it when the flow closes.
 */
class UsageEventReceiver(
    private val context: Context,
    private val actions: Array<String>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (ProducerScope<Intent>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Intent>) {
        val receiver = MonitoringReceiver(scope.channel)
        val filter = IntentFilter().apply { actions.forEach(::addAction) }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        scope.awaitClose { runCatching { context.unregisterReceiver(receiver) } }
    }
}
