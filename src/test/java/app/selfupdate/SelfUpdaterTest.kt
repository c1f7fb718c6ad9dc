/*
 * Checks SelfUpdater.shouldAttempt, which records per package the last version tried and when. It
 * allows a repeat only for a new version code, a forced check, or a record old enough.
 */
package app.selfupdate

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.install.StateHolder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelfUpdaterTest {
    private fun target(code: Long) = UpdateTarget("com.example.kidsapp", "Kids App", RemoteApk(code, "v$code", "a.apk", null))

    @Test
    fun eachVersionIsTriedOncePerCheckIntervalUnlessForced() {
        val updater = SelfUpdater(ApplicationProvider.getApplicationContext<Context>(), StateHolder())
        assertTrue(updater.shouldAttempt(target(7), force = false))
        assertFalse(updater.shouldAttempt(target(7), force = false))
        assertTrue(updater.shouldAttempt(target(7), force = true))
        assertTrue(updater.shouldAttempt(target(8), force = false))
        // Backdates the stored record to seven hours ago in the form version:millis, after which
        // the same version 8 is allowed again.
        updater.prefs.edit().putString("tried_com.example.kidsapp", "8:${System.currentTimeMillis() - 7 * 3600_000L}").commit()
        assertTrue(updater.shouldAttempt(target(8), force = false))
    }
}
