package app.blocking2

import app.blocking.AppDescriptor
import app.blocking.BlockReason
import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.HiddenBlock
import app.blocking.InstalledApp
import app.blocking.TemporaryBlock
import app.install.EventSink
import app.install.InstantPrefsAccessor
import app.install.ScreenViewModel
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
import org.robolectric.RobolectricTestRunner
import testing.app
import testing.await
import testing.gateway
import testing.graph
import testing.install
import testing.makeDeviceOwner
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class PackageStateControllerTest {
    private fun suspended(pkg: String) =
        runCatching { gateway.policyManager.isPackageSuspended(gateway.adminComponent, pkg) }.getOrDefault(false)

    @Test
    fun planHidesSuspendsAndReleasesEachPackage() = runBlocking {
        install("a.hidden", "a.temp", "a.free", "a.essential", "com.android.vending")
        makeDeviceOwner()
        gateway.setHidden("a.free", true)
        prefs.writeKey(PreferenceKeys.TEMP_BLOCK_STRATEGY_KEY, null)
        val store = ScreenViewModel()
        store.managedHidden.value = setOf("a.free")
        store.descriptor.value = AppDescriptor(listOf(InstalledApp("a.essential", "E", false, null)), setOf("a.essential"))
        store.plan.value = DevicePlan(
            linkedMapOf(
                "a.hidden" to HiddenBlock(), "a.temp" to TemporaryBlock(BlockReason.TIME_LIMIT_REACHED),
                "a.essential" to HiddenBlock(), "com.android.vending" to HiddenBlock(),
            ),
            LinkedHashMap<Any, Any>(), DeviceBudget(emptyMap()),
        )
        val controller = PackageStateController(
            app, gateway, store, InstantPrefsAccessor(prefs), prefs, graph.eventSinkProvider.get() as EventSink, DeviceInfo(app, 0),
        )
        val scope = CoroutineScope(SupervisorJob())
        try {
            controller.start(scope)
            // The hidden set is kept in the store and stored, so a later pass can unhide it.
            await { runBlocking { prefs.readString(PreferenceKeys.MANAGED_HIDDEN_JSON_KEY) } == "[\"a.hidden\"]" }
            assertEquals(setOf("a.hidden"), store.managedHidden.value)
            assertTrue(suspended("a.temp"))
            assertFalse(listOf("a.free", "a.essential", "com.android.vending").any(gateway::isApplicationHidden))

            // With the HIDE strategy a temporary block hides instead of suspending.
            prefs.writeKey(PreferenceKeys.TEMP_BLOCK_STRATEGY_KEY, BlockAction.HIDE.name)
            await { gateway.isApplicationHidden("a.temp") && store.managedHidden.value == setOf("a.hidden", "a.temp") }
        } finally {
            scope.cancel()
        }
    }
}
