package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import app.blocking2.PlayStoreWindow
import app.install.BlockGate
import app.install.EventSink
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import logging.LogFormat
import java.time.Instant

/**
 * The app-update watch (PlayStoreWindow kind 1): every app update the system reports
 * (ACTION_PACKAGE_REPLACED) is recorded to the window's event sink with the app's label.
 */
suspend fun watchAppUpdates(window: PlayStoreWindow) {
    val context = window.source as Context
    val sink = window.extra as EventSink
    callbackFlow {
        val receiver = MonitoringReceiver(channel)
        val filter = IntentFilter(Intent.ACTION_PACKAGE_REPLACED).apply { addDataScheme("package") }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        awaitClose { runCatching { context.unregisterReceiver(receiver) } }
    }.collect { intent ->
        val pkg = intent.data?.schemeSpecificPart ?: return@collect
        if (pkg == context.packageName) return@collect
        val label = runCatching {
            context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(pkg, 0)).toString()
        }.getOrNull()
        Log.i("Guardian.PlayStoreWindow", LogFormat.format("app updated: $pkg"))
        sink.recordInstall(pkg, label, "app_updated", Instant.now())
    }
}

/**
 * The manual-block watch (PlayStoreWindow kind 2): whenever the window's gate says the device is
 * locked, the manual block screen is brought to the front.
 */
suspend fun enforceManualBlock(window: PlayStoreWindow) {
    val context = window.source as Context
    (window.extra as BlockGate).lockedState.collect { locked ->
        if (locked) {
            Log.i("Guardian.PlayStoreWindow", LogFormat.format("manual block on; showing the block screen"))
            context.startActivity(Intent(context, ManualBlockActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
