package br.com.brasalix.kidsguardian.ui

import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import testing.Screens
import testing.app
import testing.awaitFrames
import testing.localServer
import testing.prefs

// Drawn as AppStart draws (its own sandbox): Compose's per-thread frame dispatcher of the shared sandbox can be left
// without frames by the tests before.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @Test
    fun pairingLeadsThroughTheWizardToTheStatusWhoseUnpairAsksForANewCode() {
        var codes = 0
        var paired = false
        val server = localServer { path, _, _ ->
            when {
                path == "/api/devices/pairing-code" -> {
                    codes++
                    """{"deviceId":"dev-$codes","pairingCode":"90000$codes","installationCode":"inst-9","expiresAt":"2030-01-01T00:00:00Z"}"""
                }
                path.endsWith("/status") -> """{"id":"dev-1","paired":$paired,"childId":${if (paired) "\"kid-1\"" else "null"}}"""
                path.endsWith("/device-token") -> """{"accessToken":"acc","refreshToken":"ref","childId":"kid-1","deviceId":"dev-1"}"""
                else -> null
            }
        }
        Screens.watch()
        try {
            // The store outlives a test: start unpaired. The three critical permissions are granted, so the wizard
            // offers to finish.
            runBlocking { prefs.writeDeviceToken(null) }
            ShadowSettings.setCanDrawOverlays(true)
            shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${app.packageName}/a.Service")
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity::class.java.name)
            Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
            Screens.awaitText("900001")

            // The guardian's panel pairs the code; the next status poll (every 5 s) stores the tokens and opens the wizard.
            paired = true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            Screens.click("Concluir (pular o restante)")
            Screens.awaitText("Status do Guardian")
            assertEquals("acc", runBlocking { prefs.getDeviceToken() })

            Screens.click("Despareiar")
            Screens.awaitText("900002")
            awaitFrames { runBlocking { prefs.getDeviceToken() } == null }
            assertEquals(listOf("Pareie este dispositivo"), Screens.texts().filter { it == "Pareie este dispositivo" })
        } finally {
            Screens.stop()
            server.stop(0)
        }
    }
}
