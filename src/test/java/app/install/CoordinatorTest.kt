package app.install

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.provider.AlarmClock
import app.blocking.BlockKey
import app.blocking.LockState
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService
import java.time.Instant
import app.settings.PreferenceKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.graph
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class CoordinatorTest {
    @Test
    fun catalogHydratesTheStoreAndKeepsTheEssentialsOnPackageChanges() = runBlocking {
        prefs.writeKey(PreferenceKeys.MANAGED_HIDDEN_JSON_KEY, """["a.managed"]""")
        prefs.writeKey(PreferenceKeys.KEY_ESSENTIALS_JSON, null)
        prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, "1")
        val store = graph.screenViewModelProvider.get() as ScreenViewModel
        val catalog = Coordinator(
            graph.appInventoryLoaderProvider.get() as AppInventoryLoader, store, InstantPrefsAccessor(prefs),
            graph.supervisorLockControllerProvider.get() as SupervisorLockController,
        )
        val scope = CoroutineScope(SupervisorJob())
        try {
            catalog.start(scope)
            await { store.descriptor.value.apps.any { it.pkg == "a.managed" } }
            assertTrue(store.releaseAllFlow.value)
            assertEquals(setOf("a.managed"), store.managedHidden.value)
            val essentials = store.descriptor.value.essentials
            assertTrue(app.packageName in essentials && "com.android.vending" in essentials)
            assertEquals(essentials, runBlocking { prefs.readBaselineSet() })

            // A package change runs the catalog again; the essentials stay as they were. The package callback is
            // registered after the first publish, so the change is announced until the catalog has it.
            store.managedHidden.value = setOf("a.managed", "a.added")
            await {
                shadowOf(app.getSystemService(LauncherApps::class.java)).notifyPackageAdded("a.added")
                store.descriptor.value.apps.any { it.pkg == "a.added" }
            }
            assertEquals(essentials, store.descriptor.value.essentials)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun theServiceLockMonitoringBringsTheLockScreenUpWhileTheLockIsHeld() {
        val lock = graph.supervisorLockProvider.get() as SupervisorLock
        runBlocking { lock.persist(LockState(BlockKey("panel", Instant.now()))) }
        val service = Robolectric.setupService(MonitoringService::class.java)
        var started: android.content.Intent? = null
        await { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        service.onDestroy()
        assertEquals("br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity", started?.component?.className)
    }

    @Test
    fun aDefaultAlarmAppCountsAsEssentialOnlyWhenItIsASystemApp() {
        fun alarmApp(pkg: String, action: String, system: Boolean) {
            val info = ApplicationInfo().apply {
                packageName = pkg
                flags = ApplicationInfo.FLAG_INSTALLED or (if (system) ApplicationInfo.FLAG_SYSTEM else 0)
            }
            val pm = shadowOf(app.packageManager)
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
            pm.addResolveInfoForIntent(Intent(action), ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Alarms"; applicationInfo = info }
            })
        }
        alarmApp("a.untrusted.clock", AlarmClock.ACTION_SHOW_ALARMS, system = false)
        alarmApp("a.system.clock", AlarmClock.ACTION_SET_ALARM, system = true)
        val essentials = (graph.appInventoryLoaderProvider.get() as AppInventoryLoader).loadEssentialApps().essentials
        assertTrue("a.system.clock" in essentials)
        assertFalse("a.untrusted.clock" in essentials)
    }
}
