/*
 * Builds two ticker flows with transformLatest, so each new upstream value cancels the running
 * loop and restarts it. countdown formats the time left until an instant. boundaryTicks sleeps
 * until the next rule window edge or midnight and then signals it.
 */
package app.ui

import app.blocking.ScreenTimeRule
import br.com.brasalix.kidsguardian.feature.monitoring.CachedRules
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
class StoreStatusFlow {

    // Emits the remaining unlock time once per second, then null when it has run out.
    fun countdown(overrideUntil: Flow<Instant?>): Flow<String?> = overrideUntil.transformLatest { until ->
        while (true) {
            val now = Instant.now()
            val value = if (until == null) null else {
                val ms = Duration.between(now, until).toMillis()
                if (ms <= 0) null else {
                    // Seconds round up, so 1,500 ms shows 00:02 and the last text shown is 00:01.
                    val seconds = (ms + 999) / 1000
                    "Loja liberada por %02d:%02d".format(seconds / 60, seconds % 60)
                }
            }
            emit(value)
            if (value == null) break
            delay(1000)
        }
    }

    // Emits each time a screen-time window boundary or midnight is reached.
    fun boundaryTicks(rulesFlow: Flow<CachedRules?>): Flow<Unit> = rulesFlow.transformLatest { rules ->
        while (true) {
            val now = Instant.now()
            val boundaries = (rules?.screenTime ?: emptyList<ScreenTimeRule>())
                .flatMap { listOf(it.windowStart, it.windowEnd) } + LocalTime.MIDNIGHT
            val zone = ZoneId.systemDefault()
            val today = now.atZone(zone).toLocalDate()
            // Each boundary is tried for both today and tomorrow, which always leaves tomorrow's
            // midnight after now, so min() has a candidate.
            val next = boundaries
                .flatMap { b -> listOf(today, today.plusDays(1)).map { d -> d.atTime(b).atZone(zone).toInstant() } }
                .filter { it.isAfter(now) }
                .min()
            // The wait is clamped to between 1 s and 30 min. A long wait therefore wakes early, so
            // only a boundary that has passed emits.
            delay(Duration.between(now, next).toMillis().coerceIn(1_000L, 30 * 60_000L))
            if (!Instant.now().isBefore(next)) {
                emit(Unit)
            }
        }
    }
}
