package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import logging.LogFormat
import java.time.Instant
import kotlin.coroutines.Continuation

/**
 * MonitoringService's heartbeat: every 5 minutes, while the service runs, posts a
 * [HeartbeatRequest] (skipped while no device token is stored). A failed post is logged and
 * retried at the next beat.
 */
class HeartbeatLoop(
    private val service: MonitoringService,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val version = runCatching {
            service.packageManager.getPackageInfo(service.packageName, 0).versionName
        }.getOrNull()
        while (true) {
            try {
                service.heartbeat.sendHeartbeat {
                    HeartbeatRequest(
                        ViolationMonitor.formatTimestamp(Instant.now()),
                        version,
                        service.store.screenOnFlow.value,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(MonitoringService.TAG, LogFormat.format("heartbeat failed"), e)
            }
            delay(HEARTBEAT_INTERVAL_MS)
        }
    }

    private companion object {
        const val HEARTBEAT_INTERVAL_MS = 5 * 60_000L
    }
}

/** MonitoringService's usage-time update: recomputes today's usage every minute. */
class TimeUpdateLoop(
    private val service: MonitoringService,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            UsageMonitor.recomputeLocked(service.usageMonitor)
            delay(60_000L)
        }
    }
}
