package app.boot

import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import app.settings.PreferenceKeys
import br.com.brasalix.kidsguardian.feature.boot.BootReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class BootLockCheckTest {
    @Test
    fun bootWithAHeldLockRelaunchesTheLockScreen() {
        runBlocking {
            prefs.writeKey(PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, """{"locked":true,"reason":"home","since":1000}""")
        }
        // BOOT_COMPLETED also reaches the update check, which needs WorkManager (started by the merged manifest on a device).
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver::class.java))
        var started: Intent? = null
        await { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals("br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity", started!!.component!!.className)
    }
}
