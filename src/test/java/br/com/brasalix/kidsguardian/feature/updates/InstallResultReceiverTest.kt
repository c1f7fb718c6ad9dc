/*
 * Sends two install results straight to InstallResultReceiver and checks that each is recorded as
 * a queued event with the app's label, with a missing status counting as a failure.
 */
package br.com.brasalix.kidsguardian.feature.updates

import android.content.Intent
import android.content.pm.PackageInstaller
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.app
import testing.await
import testing.queued

@RunWith(RobolectricTestRunner::class)
class InstallResultReceiverTest {
    /**
     * A null status leaves EXTRA_STATUS out of the intent, the case expected to count as a
     * failure.
     */
    private fun result(status: Int?) = Intent().setClass(app, InstallResultReceiver::class.java)
        .putExtra("com.example.kidsguardian.extra.UPDATE_PACKAGE", "com.example.kidsguardian")
        .putExtra("com.example.kidsguardian.extra.UPDATE_LABEL", "Guardian")
        .apply { status?.let { putExtra(PackageInstaller.EXTRA_STATUS, it) } }

    @Test
    fun installOutcomeIsRecordedAndAMissingStatusCountsAsFailure() {
        app.sendBroadcast(result(PackageInstaller.STATUS_SUCCESS))
        // Waiting for the first event before sending the second keeps the queued order fixed.
        await { queued().size == 1 }
        app.sendBroadcast(result(null))
        await { queued().size == 2 }
        assertEquals(listOf("self_update_ok", "self_update_failed"), queued().map { it.eventType })
        assertEquals("Guardian", queued()[0].appLabel)
    }
}
