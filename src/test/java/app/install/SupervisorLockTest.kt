package app.install

import app.blocking.ConfigEntry
import app.blocking.UsageEvent
import app.blocking.UsageViolation
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor
import app.settings.PreferenceKeys
import com.google.gson.JsonParser
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.graph
import testing.makeDeviceOwner
import testing.prefs
import testing.queued

@RunWith(RobolectricTestRunner::class)
class SupervisorLockTest {
    private val lock get() = graph.supervisorLockProvider.get() as SupervisorLock
    private val sink get() = graph.eventSinkProvider.get() as EventSink

    private fun reports(kind: String) = queued().filter { it.details["kind"] == kind }.map { it.details["detail"] }

    @Before
    fun clearRecord() = runBlocking {
        prefs.writeKey(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, null)
        prefs.writeKey(PreferenceKeys.TOTP_SECRET_KEY, "inst-1")
    }

    @Test
    fun tamperEventLocksOnceDeviceOwnedAndThePanelUnlocks() = runBlocking {
        sink.recordTamper(ConfigEntry("home", null, Instant.now()))
        assertFalse(lock.lockedFlow.first())

        makeDeviceOwner()
        sink.recordTamper(ConfigEntry("timezone", "UTC -> GMT", Instant.now()))
        val stored = JsonParser.parseString(prefs.readString(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY)).asJsonObject
        assertTrue(stored["locked"].asBoolean)
        assertEquals("timezone", stored["reason"].asString)
        assertTrue(lock.lockedFlow.first())
        assertEquals(listOf("timezone:UTC->GMT"), reports("supervisor_lock"))

        assertTrue(lock.tryUnlock("123456"))
        val released = prefs.readLockState()
        assertNull(released.block)
        assertEquals("timezone", released.release?.reason)
        assertFalse(lock.tryUnlock("123456"))
        assertEquals(listOf("panel", "panel"), reports("supervisor_unlock"))
    }

    @Test
    fun usageViolationGivenToTheSinkLocksAndIsReported() = runBlocking {
        makeDeviceOwner()
        val event = UsageEvent(UsageViolation.BLOCKED_APP_USED, "com.game", Instant.now().minusSeconds(300), Duration.ofSeconds(120))
        (sink as ViolationMonitor).evaluateViolations(listOf(event)) { "Jogo" }
        assertEquals(listOf("Jogo"), queued().filter { it.eventType == "violation" }.map { it.appLabel })
        assertEquals("blocked_app_used", prefs.readLockState().block?.reason)
        assertEquals(listOf("blocked_app_used"), reports("supervisor_lock"))
    }

    @Test
    fun unreadableRecordIsAdoptedAsALockAndReportedOnce() = runBlocking {
        prefs.writeKey(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, "{not json")
        lock.sweep()
        val adopted = prefs.readLockState()
        assertEquals("unreadable", adopted.block?.reason)
        assertTrue(adopted.block!!.since.isAfter(Instant.EPOCH))

        assertTrue(lock.tryUnlock("123456"))
        assertNull(prefs.readLockState().block)
        assertEquals(listOf("unreadable"), reports("supervisor_lock"))
    }
}
