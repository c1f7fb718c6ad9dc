/*
 * Runs one IntegrityMonitor pass on a device with failing checks and reads back what the pass
 * recorded. Prefs are prepared first: the supervisor lock is cleared, a secret is written, and the
 * last zone is set to one that differs from the system default. The device is made owner, and
 * automatic time and automatic time zone are turned off. After the stored zone changes, the queued
 * tamper events are keyed by kind, and the lock's reason is read back to confirm that
 * accessibility is the check that locked.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.provider.Settings
import app.settings.PreferenceKeys
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.app
import testing.await
import testing.graph
import testing.makeDeviceOwner
import testing.prefs
import testing.queued

@RunWith(RobolectricTestRunner::class)
class IntegrityMonitorTest {
    @Test
    fun passReportsEachFailedCheckAndTheFirstCountedOneLocks() {
        runBlocking {
            // Clears any existing lock, so the lock read at the end can only come from this pass.
            prefs.writeKey(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, null)
            prefs.writeKey(PreferenceKeys.TOTP_SECRET_KEY, "inst-1")
            prefs.writeKey(PreferenceKeys.LAST_ZONE_ID_KEY, "Pacific/Tahiti")
        }
        makeDeviceOwner()
        // A value of 0 turns off automatic time and automatic time zone, so the auto_time check
        // fails.
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 0)
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0)
        val scope = CoroutineScope(SupervisorJob())
        try {
            (graph.integrityMonitorProvider.get() as IntegrityMonitor).start(scope)
            val zone = ZoneId.systemDefault().id
            // The stored zone changing to the system default is taken as the sign that the pass
            // has run.
            await { runBlocking { prefs.readString(PreferenceKeys.LAST_ZONE_ID_KEY) } == zone }
            // Keeps only tamper events and maps each kind to its detail. If a kind appears more
            // than once, the last detail is kept.
            val notes = queued().filter { it.eventType == "tamper" }.associate { it.details["kind"] to it.details["detail"] }
            listOf("accessibility", "auto_time").forEach { assertTrue(it, it in notes) }
            // The detail names the stored zone and the current zone, separated by an arrow.
            assertEquals("Pacific/Tahiti -> $zone", notes["timezone"])
            // Both accessibility and auto_time failed, but the lock's reason is accessibility.
            assertEquals("accessibility", runBlocking { prefs.readLockState() }.block?.reason)
        } finally {
            scope.cancel()
        }
    }
}
