package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.di.ServiceComponentImpl
import app.di.SingletonComponentImpl
import app.install.ChangeListener
import app.install.ScreenViewModel
import app.install2.ComponentDispatcher
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.LogFormat

/**
 * The monitoring foreground service: keeps the process alive, starts the monitoring [components]
 * in its scope and runs its two loops (the heartbeat to the server and the per-minute usage-time
 * update) until it is destroyed.
 */
@AndroidEntryPoint
class MonitoringService : Service() {
    /** The heartbeat sender: ComponentDispatcher(prefs, DeviceHeartbeatApi), kind 4. */
    @Inject lateinit var heartbeat: ComponentDispatcher

    @Inject lateinit var usageMonitor: UsageMonitor

    @Inject lateinit var store: ScreenViewModel

    /** The background components started once with the service (usage, sync, socket, integrity...). */
    @Inject lateinit var components: Set<@JvmSuppressWildcards ChangeListener>

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val graph = (application as GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl
        (ServiceComponentImpl(graph) as MonitoringServiceEntryPoint).injectMonitoringService(this)
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Monitoramento", NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Guardian ativo")
            .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        components.forEach { it.start(scope) }
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = MonitoringStartCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        Log.i(TAG, LogFormat.format("monitoring started"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    internal companion object {
        const val TAG = "Guardian.Monitoring"
        const val CHANNEL_ID = "guardian_monitoring"
        const val NOTIFICATION_ID = 1001
    }
}
