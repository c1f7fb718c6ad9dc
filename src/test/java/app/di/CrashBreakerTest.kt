package app.di

import android.content.ComponentName
import android.content.IntentFilter
import android.provider.Settings
import app.install.ScreenViewModel
import app.install.SupervisorLockController
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.graph
import testing.makeDeviceOwner

@RunWith(RobolectricTestRunner::class)
class CrashBreakerTest {
    private val store get() = graph.screenViewModelProvider.get() as ScreenViewModel

    private fun homes() = ArrayList<ComponentName>().also {
        shadowOf(app.packageManager).getPersistentPreferredActivities(ArrayList<IntentFilter>(), it, app.packageName)
    }

    /** A new process of the app starts the monitoring service; its catalog pass pins the Home or not. */
    private fun startInNewProcess(done: () -> Boolean) {
        store.setDismissed(false)
        val service = Robolectric.setupService(MonitoringService::class.java)
        await(done = done)
        service.onDestroy()
    }

    @Test
    fun aCrashLoopReleasesTheHomeUntilTheNextBoot() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1)
        makeDeviceOwner()
        val home = (graph.supervisorLockControllerProvider.get() as SupervisorLockController).homeComponent
        // The app's breaker takes this test's crashes only: threads other tests left behind may crash meanwhile.
        val breaker = Thread.getDefaultUncaughtExceptionHandler()!!
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            startInNewProcess { homes() == listOf(home) }

            repeat(3) { breaker.uncaughtException(Thread(), RuntimeException("crash")) }
            assertEquals(emptyList<ComponentName>(), homes())

            // The same boot: the stored release holds the Home unpinned.
            startInNewProcess { store.paused.value }
            assertEquals(emptyList<ComponentName>(), homes())

            Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 2)
            startInNewProcess { homes() == listOf(home) }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(breaker)
        }
    }
}
