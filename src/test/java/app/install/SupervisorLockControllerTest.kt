package app.install

import android.content.ComponentName
import android.content.IntentFilter
import app.blocking.AppDescriptor
import app.blocking.InstalledApp
import app.settings.PreferenceKeys
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.gateway
import testing.graph
import testing.install
import testing.makeDeviceOwner
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class SupervisorLockControllerTest {
    private fun homes() = ArrayList<ComponentName>().also {
        shadowOf(app.packageManager).getPersistentPreferredActivities(ArrayList<IntentFilter>(), it, app.packageName)
    }

    @Test
    fun maintenanceReleasesEveryManagedAppAndExitRestoresTheHome() = runBlocking {
        install("a.listed", "a.pinned", "a.extra")
        makeDeviceOwner()
        listOf("a.listed", "a.pinned", "a.extra").forEach { gateway.setHidden(it, true) }
        val controller = graph.supervisorLockControllerProvider.get() as SupervisorLockController
        val store = controller.store
        store.descriptor.value = AppDescriptor(listOf(InstalledApp("a.listed", "L", false, null)), emptySet())
        store.pinnedPackages.value = setOf("a.pinned")
        gateway.setPersistentHome(controller.homeComponent)

        controller.enterMaintenance(setOf("a.extra"))
        assertTrue(store.maintenanceMode.value)
        assertFalse(listOf("a.listed", "a.pinned", "a.extra").any(gateway::isApplicationHidden))
        assertEquals(emptyList<ComponentName>(), homes())
        await { runBlocking { prefs.releaseAll.first() } }

        controller.exitMaintenance()
        assertFalse(store.maintenanceMode.value)
        assertEquals(listOf(controller.homeComponent), homes())
        await { runBlocking { prefs.readString(PreferenceKeys.RELEASE_ALL_KEY) == null } }
    }
}
