package app.ui

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuardianViewModelTest {
    @Test
    fun theMaintenancePanelLastsAsLongAsTheMaintenanceWindow() {
        val activity = Robolectric.buildActivity(SiteBlockActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[GuardianViewModel::class.java]
        // The window a right maintenance code opens (SubmitCodeJob), with no parent unlock running.
        vm.store.controlAppsRelease.value = Instant.now().plus(Duration.ofMinutes(15))
        vm.showMode(HomeMode.Maintenance)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Screen.Maintenance, vm.mode.value)
        var ran = false
        assertTrue(vm.runIfNotExpired { ran = true })
        assertTrue(ran)

        // The window's cleanup clears it: the panel falls back to the grid and its actions no longer run.
        vm.store.controlAppsRelease.value = null
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Screen.Home, vm.mode.value)
        assertFalse(vm.runIfNotExpired { ran = false })
        assertTrue(ran)
    }
}
