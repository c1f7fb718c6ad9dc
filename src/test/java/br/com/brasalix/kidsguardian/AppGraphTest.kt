/*
 * Starts the app under Robolectric and checks its dependency graph. The generated component is
 * built once and reused, and a CrashBreaker is the default uncaught exception handler.
 * SiteBlockActivity gets its repository injected and can build each listed ViewModel, and
 * MonitoringService starts each listed background job.
 */
package br.com.brasalix.kidsguardian

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.SingletonComponentImpl
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    @Test
    fun appStartsWithItsGraphAndEveryViewModelResolvesThroughTheActivityFactory() {
        val app = RuntimeEnvironment.getApplication() as KidsGuardianApp
        val graph = app.generatedComponent() as SingletonComponentImpl
        // A second call returns the same instance, so the graph is built once per app.
        assertSame(graph, app.generatedComponent())
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is app.di.CrashBreaker)
        val activity = Robolectric.buildActivity(SiteBlockActivity::class.java).setup().get()
        assertNotNull(activity.wallpaperRepository)
        val provider = ViewModelProvider(activity)
        listOf(
            "app.ui.GuardianViewModel", "app.ui.HomeViewModel2", "app.pairing.PairingViewModel",
            "app.permissions.PermissionsViewModel", "app.ui.HomeViewModel", "app.permissions.WizardViewModel",
            "app.ui.SupervisorLockStore",
        ).forEach { name ->
            val cls = Class.forName(name).asSubclass(ViewModel::class.java)
            // Each class is loaded by name and requested from the activity's provider, which
            // checks that it can be built through the factory the activity supplies.
            assertTrue(name, cls.isInstance(provider[cls]))
        }
    }

    @Test
    fun monitoringServiceStartsTheBackgroundJobsFromTheGraph() {
        val service = Robolectric.setupService(br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService::class.java)
        // Jobs are compared by simple class name, so each one counts whatever package it lives in.
        val started = service.components.map { it.javaClass.simpleName }.toSet()
        listOf("RulesSyncer", "UsageMonitor", "SocketClient", "IntegrityMonitor", "DeviceBaseline", "PlayStoreWindow",
            "PackageStateController", "UpdateLauncher", "AppearanceSync", "BrowsingLogUploader", "Coordinator")
            .forEach { assertTrue(it, it in started) }
        service.onDestroy()
    }
}
