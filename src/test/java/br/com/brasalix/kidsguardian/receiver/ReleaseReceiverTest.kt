/*
 * Sends the receiver its broadcasts under Robolectric and checks what they change in preferences,
 * device policy, the screen view model and the queued events. The two broadcast tests make the app
 * device owner, seed state through the testing helpers, then poll with await until the effect
 * shows. The last test reads the receiver's manifest entry instead of sending anything.
 */
package br.com.brasalix.kidsguardian.receiver

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.UserManager
import app.install.ScreenViewModel
import app.settings.PreferenceKeys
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
import testing.queued

@RunWith(RobolectricTestRunner::class)
class ReleaseReceiverTest {
    /**
     * The intent is explicit, so setClass delivers it to ReleaseReceiver, and the suffix completes
     * the action, so "RELEASE_ALL" becomes "com.example.kidsguardian.action.RELEASE_ALL".
     */
    private fun send(action: String) =
        app.sendBroadcast(Intent("com.example.kidsguardian.action.$action").setClass(app, ReleaseReceiver::class.java))

    @Test
    fun releaseAllUnlocksAndReleasesTheManagedApps() {
        install("a.managed")
        makeDeviceOwner()
        gateway.setHidden("a.managed", true)
        gateway.setLockTaskPackages(listOf("a.kiosk"))
        runBlocking {
            prefs.writeKey(PreferenceKeys.MANAGED_HIDDEN_JSON_KEY, """["a.managed"]""")
            // Cleared so that the later check for "1" can only pass if the broadcast wrote it.
            prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, null)
            prefs.writeKey(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, """{"locked":true,"reason":"home","since":1000}""")
        }
        send("RELEASE_ALL")
        // Polled because await idles the main looper between tries and fails after its 10-second
        // default if this never holds.
        await { runBlocking { prefs.readLockState().block == null && prefs.readString(PreferenceKeys.RELEASE_ALL_KEY) == "1" } }
        await { gateway.policyManager.getLockTaskPackages(gateway.adminComponent).isEmpty() }
        assertFalse(gateway.isApplicationHidden("a.managed"))
        assertTrue((graph.screenViewModelProvider.get() as ScreenViewModel).maintenanceMode.value)
        // Exactly one supervisor_unlock event must be queued, and its detail must be "adb".
        assertEquals(listOf("adb"), queued().filter { it.details["kind"] == "supervisor_unlock" }.map { it.details["detail"] })
    }

    @Test
    fun armDebugLockAddsTheDebuggingRestrictionOnceNoReleaseIsPending() {
        makeDeviceOwner()
        // Cleared so that no debugging release is pending, which is the case in which the
        // restriction is expected.
        runBlocking { prefs.writeKey(PreferenceKeys.USB_DEBUG_UNTIL_KEY, null) }
        send("ARM_DEBUG_LOCK")
        val users = app.getSystemService(UserManager::class.java)!!
        await { users.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES) }
        assertEquals("1", runBlocking { prefs.readString(PreferenceKeys.DEBUG_LOCK_ARMED_KEY) })
    }

    /** Robolectric registers manifest receivers without their permission; on a device the system enforces the declared one. */
    @Test
    fun onlySendersHoldingTheShellPermissionReachTheReceiver() {
        val info = app.packageManager.getReceiverInfo(ComponentName(app, ReleaseReceiver::class.java), 0)
        assertTrue(info.exported)
        assertEquals(Manifest.permission.DUMP, info.permission)
    }
}
