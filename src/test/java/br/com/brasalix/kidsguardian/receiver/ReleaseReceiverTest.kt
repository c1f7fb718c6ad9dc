package br.com.brasalix.kidsguardian.receiver

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.UserManager
import app.install.ScreenViewModel
import app.settings.PreferenceKeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import testing.queued

@RunWith(RobolectricTestRunner::class)
class ReleaseReceiverTest {
    /** Sent as the shell sends it: the receiver takes only senders holding DUMP. */
    private fun send(action: String, permission: String? = Manifest.permission.DUMP) =
        app.sendBroadcast(Intent("com.example.kidsguardian.action.$action").setClass(app, ReleaseReceiver::class.java), permission)

    @Test
    fun releaseAllUnlocksAndReleasesTheManagedApps() {
        install("a.managed")
        makeDeviceOwner()
        gateway.setHidden("a.managed", true)
        gateway.setLockTaskPackages(listOf("a.kiosk"))
        runBlocking {
            prefs.writeKey(PreferenceKeys.MANAGED_HIDDEN_JSON_KEY, """["a.managed"]""")
            prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, null)
            prefs.writeKey(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, """{"locked":true,"reason":"home","since":1000}""")
        }
        send("RELEASE_ALL")
        await { runBlocking { prefs.readDeviceFlag().block == null && prefs.readString(PreferenceKeys.RELEASE_ALL_KEY) == "1" } }
        await { gateway.policyManager.getLockTaskPackages(gateway.adminComponent).isEmpty() }
        assertFalse(gateway.isApplicationHidden("a.managed"))
        assertTrue((graph.screenViewModelProvider.get() as ScreenViewModel).maintenanceMode.value)
        assertEquals(listOf("adb"), queued().filter { it.details["kind"] == "supervisor_unlock" }.map { it.details["detail"] })
    }

    @Test
    fun armDebugLockAddsTheDebuggingRestrictionOnceNoReleaseIsPending() {
        makeDeviceOwner()
        runBlocking { prefs.writeKey(PreferenceKeys.USB_DEBUG_UNTIL_KEY, null) }
        send("ARM_DEBUG_LOCK")
        val users = app.getSystemService(UserManager::class.java)!!
        await { users.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES) }
        assertEquals("1", runBlocking { prefs.readString(PreferenceKeys.DEBUG_LOCK_ARMED_KEY) })
    }

    @Test
    fun aSenderWithoutTheShellPermissionChangesNothing() {
        makeDeviceOwner()
        runBlocking { prefs.writeKey(PreferenceKeys.DEBUG_LOCK_ARMED_KEY, null) }
        send("ARM_DEBUG_LOCK", permission = null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(runBlocking { prefs.readString(PreferenceKeys.DEBUG_LOCK_ARMED_KEY) })
    }
}
