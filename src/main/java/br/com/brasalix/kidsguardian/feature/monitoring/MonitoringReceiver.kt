package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.channels.SendChannel

/**
 * Registered at run time for the broadcasts a monitoring flow listens to (screen on/off); each
 * one is passed on to that flow's [channel]. The flow unregisters it when it closes.
 */
class MonitoringReceiver(private val channel: SendChannel<Intent>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        channel.trySend(intent)
    }
}
