/*
 * Checks WizardViewModel.unpair with the shared test fixtures. On an ordinary device it wipes the
 * device token and the pairing keys, but after makeDeviceOwner the view model reports canUnpair
 * false and the token stays.
 */
package app.permissions

import app.install.ScreenViewModel
import app.permission.PermissionChecker
import app.settings.PreferenceKeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.await
import testing.gateway
import testing.graph
import testing.makeDeviceOwner
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class WizardViewModelTest {
    /**
     * Stores a token and the value v for each pairing key, then builds a fresh view model from the
     * shared graph, so each call starts from a paired store.
     */
    private fun paired() = runBlocking {
        prefs.writeDeviceToken("tok")
        listOf(PreferenceKeys.REFRESH_TOKEN_KEY, PreferenceKeys.DEVICE_ID_KEY, PreferenceKeys.CHILD_ID_KEY, PreferenceKeys.PARENT_ID_KEY)
            .forEach { prefs.writeKey(it, "v") }
        WizardViewModel(graph.permissionCheckerProvider.get() as PermissionChecker, prefs, gateway, graph.screenViewModelProvider.get() as ScreenViewModel)
    }

    @Test
    fun unpairClearsThePairingUnlessTheDeviceIsOwned() {
        val vm = paired()
        await { vm.uiState.value.deviceToken == "tok" }
        vm.unpair()
        await { vm.uiState.value.deviceToken == null && vm.uiState.value.childId == null }
        // CHILD_ID_KEY is checked through uiState above rather than read back here.
        listOf(PreferenceKeys.REFRESH_TOKEN_KEY, PreferenceKeys.DEVICE_ID_KEY, PreferenceKeys.PARENT_ID_KEY)
            .forEach { assertNull(runBlocking { prefs.readString(it) }) }

        makeDeviceOwner()
        val owned = paired()
        await { owned.uiState.value.deviceToken == "tok" }
        owned.unpair()
        await { !owned.uiState.value.canUnpair }
        assertEquals("tok", runBlocking { prefs.getDeviceToken() })
    }
}
