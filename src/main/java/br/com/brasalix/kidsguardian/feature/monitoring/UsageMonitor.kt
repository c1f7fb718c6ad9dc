package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import app.install.ChangeListener
import app.install.ScreenViewModel
import app.usage.UsageCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.time.Instant
import java.time.ZoneId

/**
 * Today's foreground time per app: reads the system usage events since the start of the day,
 * folds them into [UsageLedger] (a day's totals never go down) and publishes the [snapshot].
 * Recomputed on every screen on/off, which [ScreenReceiverLoop] mirrors into the store, and
 * every minute by MonitoringService's [TimeUpdateLoop].
 */
class UsageMonitor(
    val context: Context,
    val store: ScreenViewModel,
    val reader: UsageEventReader,
    private val ledger: UsageLedger,
) : ChangeListener {

    private val lock = Mutex()
    private val state = MutableStateFlow<UsageSnapshot?>(null)
    val snapshot: StateFlow<UsageSnapshot?> = state.asStateFlow()

    override fun start(scope: CoroutineScope) {
        scope.launch { ScreenReceiverLoop(this@UsageMonitor).run() }
        scope.launch { store.screenOnFlow.drop(1).collect { recomputeLocked(this@UsageMonitor) } }
    }

    suspend fun computeState(): UsageSnapshot {
        val zone = ZoneId.systemDefault()
        val end = Instant.now()
        val day = end.atZone(zone).toLocalDate()
        val start = day.atStartOfDay(zone).toInstant()
        val items = withContext(Dispatchers.IO) { UsageRangeCoroutine(this@UsageMonitor, start, end).run() }
        val computed = LinkedHashMap(UsageCalculator.usageByPackage(items, start, end))
        return UsageSnapshot(day, ledger.recordUsage(day, computed)).also { state.value = it }
    }

    companion object {
        @JvmStatic
        suspend fun recomputeLocked(owner: UsageMonitor): UsageSnapshot = owner.lock.withLock { owner.computeState() }

        @JvmStatic
        suspend fun computeState(owner: UsageMonitor): UsageSnapshot = owner.computeState()
    }
}
