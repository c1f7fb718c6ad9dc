package app.blocking2

import app.blocking.PackageInstallWindow
import app.blocking.ScreenTimeRule
import app.install.ScreenViewModel
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.await
import testing.gateway
import testing.install
import testing.makeDeviceOwner

@RunWith(RobolectricTestRunner::class)
class PlayStoreWindowTest {
    private val store = ScreenViewModel()
    private val window by lazy { PlayStoreWindow(gateway, store) }

    private fun at(time: String) = Instant.parse("2026-01-05T$time:00Z")

    private fun visibleAt(time: String): Boolean {
        window.applyWindow(at(time), ZoneOffset.UTC)
        return !gateway.isApplicationHidden("com.android.vending")
    }

    @Test
    fun startedWindowShowsTheStoreWhileOverridden() {
        install("com.android.vending")
        makeDeviceOwner()
        gateway.setHidden("com.android.vending", true)
        store.overrideFlag.value = true
        val scope = CoroutineScope(SupervisorJob())
        try {
            window.start(scope)
            await { !gateway.isApplicationHidden("com.android.vending") }
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun installWindowThenManualBlockThenScheduleThenDefaultWindow() {
        install("com.android.vending")
        makeDeviceOwner()
        assertFalse(visibleAt("10:00"))
        assertTrue(visibleAt("02:00"))
        assertFalse(visibleAt("05:00"))

        store.schedule.value = ScreenTimeRule(null, Duration.ZERO, LocalTime.of(8, 0), LocalTime.of(20, 0))
        assertFalse(visibleAt("10:00"))
        assertTrue(visibleAt("21:00"))

        store.manualFlag.value = true
        assertFalse(visibleAt("21:00"))

        store.installWindow.value = PackageInstallWindow("a.app", at("09:00"), at("11:00"), true)
        assertTrue(visibleAt("10:00"))
        assertFalse(visibleAt("11:00"))
        assertFalse(visibleAt("08:59"))
    }

    @Test
    fun thePublishedHiddenFlagIsTheStoresHiddenState() {
        install("com.android.vending")
        makeDeviceOwner()
        assertFalse(visibleAt("10:00"))
        assertTrue(store.playStoreHidden.value)
        assertTrue(visibleAt("02:00"))
        assertFalse(store.playStoreHidden.value)
    }
}
