package app.install

import app.blocking.AppDescriptor
import app.blocking.DpcSettings
import app.blocking.InstalledApp
import app.blocking.Valid
import app.settings.PreferenceKeys
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.graph
import testing.prefs
import testing.queued
import testing.queuedKinds

@RunWith(RobolectricTestRunner::class)
class InstallTrackerTest {
    private val settings = DpcSettings(setOf("a.excluded"))
    private val now = Instant.parse("2026-01-05T10:00:00Z")

    private fun tracker() = InstallTracker(AbsenceRecordWriter(prefs), graph.eventSinkProvider.get() as EventSink, ScreenViewModel())

    @Test
    fun newAppAfterTheBaselineIsReportedPendingOnceAcrossRestarts() = runBlocking {
        prefs.writeKey(PreferenceKeys.INSTALL_STATE_KEY, null)
        val first = tracker()
        assertEquals(emptySet<String>(), first.scanInstalls(settings, setOf("a.old", "a.excluded"), true, now, emptySet()))
        assertEquals(setOf("a.new"), first.scanInstalls(settings, setOf("a.old", "a.new"), true, now.plusSeconds(60), emptySet()))
        val stored = AbsenceRecordWriter(prefs).readScanState() as Valid
        assertEquals(setOf("a.old"), stored.state.baseline)
        assertEquals(setOf("a.new"), stored.state.notifiedPending)

        tracker().scanInstalls(settings, setOf("a.old", "a.new"), true, now.plusSeconds(120), emptySet())
        assertEquals(listOf("a.new"), queued().filter { it.eventType == "install_pending" }.map { it.packageName })
    }

    @Test
    fun unreadableStateIsReportedAndPausesTheTracking() = runBlocking {
        prefs.writeKey(PreferenceKeys.INSTALL_STATE_KEY, "[]")
        assertEquals(emptySet<String>(), tracker().scanInstalls(settings, setOf("a.new"), true, now, emptySet()))
        assertEquals(listOf("install_state_unreadable"), queuedKinds())
        assertEquals("[]", prefs.readString(PreferenceKeys.INSTALL_STATE_KEY))
    }

    @Test
    fun aNewAppIsReportedUnderItsCatalogLabel() = runBlocking {
        prefs.writeKey(PreferenceKeys.INSTALL_STATE_KEY, null)
        val store = ScreenViewModel().apply { descriptor.value = AppDescriptor(listOf(InstalledApp("a.new", "Desenhos", false, null)), emptySet()) }
        val tracker = InstallTracker(AbsenceRecordWriter(prefs), graph.eventSinkProvider.get() as EventSink, store)
        tracker.scanInstalls(settings, setOf("a.old"), false, now, emptySet())
        tracker.scanInstalls(settings, setOf("a.old", "a.new"), false, now.plusSeconds(60), emptySet())
        assertEquals(listOf("Desenhos"), queued().filter { it.packageName == "a.new" }.map { it.appLabel })
    }
}
