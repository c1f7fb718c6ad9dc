/*
 * Checks the usage monitor's recompute against events planted in the shadow usage stats manager,
 * and the usage ledger's daily totals; each test clears the stored ledger first because
 * preferences persist between tests.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import app.settings.PreferenceKeys
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.graph
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class UsageMonitorTest {
    @Test
    fun todaysForegroundTimeIsComputedFromTheUsageEvents() = runBlocking {
        prefs.writeKey(PreferenceKeys.USAGE_LEDGER_JSON_KEY, null)
        val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        usm.addEvent("a.game", now - 3_000, UsageEvents.Event.ACTIVITY_RESUMED)
        usm.addEvent("a.game", now - 1_000, UsageEvents.Event.ACTIVITY_PAUSED)
        val monitor = graph.usageMonitorProvider.get() as UsageMonitor
        // recomputeLocked returns the snapshot, and also publishes it on monitor.snapshot and
        // writes it to the ledger.
        val snapshot = UsageMonitor.recomputeLocked(monitor)
        // Resumed three seconds ago and paused one second ago gives two seconds in front.
        assertEquals(mapOf("a.game" to Duration.ofSeconds(2)), snapshot.usage)
        assertEquals(snapshot, monitor.snapshot.value)
        assertTrue(prefs.readUsageLedger()!!.contains("a.game"))
    }

    @Test
    fun ledgerTotalsNeverGoDownWithinADay() = runBlocking {
        prefs.writeKey(PreferenceKeys.USAGE_LEDGER_JSON_KEY, null)
        val day = LocalDate.of(2026, 1, 5)
        fun minutes(n: Long) = Duration.ofMinutes(n)
        val ledger = UsageLedger(prefs)
        // 30 minutes on a fresh day is kept as is.
        assertEquals(mapOf("a" to minutes(30)), ledger.recordUsage(day, linkedMapOf("a" to minutes(30))))
        // A lower reading of 5 raises the total to 35 rather than dropping it.
        assertEquals(mapOf("a" to minutes(35)), ledger.recordUsage(day, linkedMapOf("a" to minutes(5))))
        // A new ledger over the same preferences continues from 35: the reading of 10 is 5 above
        // the last one, giving 40.
        assertEquals(mapOf("a" to minutes(40)), UsageLedger(prefs).recordUsage(day, linkedMapOf("a" to minutes(10))))
        // The next day starts over at the raw 1 minute.
        assertEquals(mapOf("a" to minutes(1)), UsageLedger(prefs).recordUsage(day.plusDays(1), linkedMapOf("a" to minutes(1))))
    }
}
