/*
 * Drives the socket request router and the siren state against a local HTTP server that answers
 * device requests from per-test bodies and records every path it is asked for. The control and
 * appearance tests build the router through socket(), which wires three sync passes into a sync
 * manager running on this class's scope. They then route a sync:request event and wait for its
 * effect to show up in preferences, started activities or the shadow wallpaper manager. The siren
 * test instead flips the shared store's siren state and watches the started services and the
 * window manager's overlay.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.WallpaperManager
import android.content.Intent
import android.view.WindowManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import android.widget.LinearLayout
import android.widget.TextView
import androidx.datastore.preferences.core.stringPreferencesKey
import app.blocking.IconTheme
import app.blocking.SirenState
import app.install.ScreenViewModel
import app.net.ApiClient
import app.net.GuardianSocket
import app.net.SocketEvent
import app.settings.PreferenceKeys
import app.ui.AppearanceApi
import app.ui.AppearanceSync
import app.ui.WallpaperApplier
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity
import br.com.brasalix.kidsguardian.feature.siren.SirenForegroundService
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import jalrezo.InstallHelper
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.RemoteSource
import testing.app
import testing.await
import testing.graph
import testing.prefs

/** The parents' live commands: socket sync requests of kind control and appearance, and the siren. */
@RunWith(RobolectricTestRunner::class)
class LiveCommandsTest {
    /**
     * Written by the test thread and read by the server's handler thread, so it is volatile; the
     * handler sends whatever body is current when a block-status request arrives.
     */
    @Volatile private var blockStatus = "{}"
    /**
     * Paths of requests under the device context, appended from the server thread, so every read
     * and write goes through synchronized(fetched).
     */
    private val fetched = mutableListOf<String>()
    private lateinit var server: HttpServer
    /**
     * SupervisorJob keeps one failing child from cancelling the manager's other coroutines; the
     * scope is cancelled in stop so nothing runs on into the next test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read from the graph on each access rather than cached, so the test and the program's passes
     * share the same ScreenViewModel.
     */
    private val store get() = graph.screenViewModelProvider.get() as ScreenViewModel

    @Before
    fun pairedAndUnlocked() {
        // Port 0 lets the system pick a free port, read back later through server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // HttpServer matches contexts by path prefix, so this handler answers every request
            // under the device's path.
            createContext("/api/devices/dev-1/") { ex ->
                synchronized(fetched) { fetched += ex.requestURI.path }
                // The answer is chosen by the last path segment: for example
                // /api/devices/dev-1/appearance returns the theme and font JSON, and any segment
                // not listed gets an empty object.
                val body = when (ex.requestURI.path.substringAfterLast('/')) {
                    "block-status" -> blockStatus
                    "appearance" -> """{"theme":"ROSA_BEBE","font":"FREDOKA"}"""
                    else -> "{}"
                }.toByteArray()
                // The length sent matches the bytes written, so the client reads the whole body.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        runBlocking {
            // The device id has to match the dev-1 path the server answers on.
            prefs.writeKey(PreferenceKeys.DEVICE_ID_KEY, "dev-1")
            prefs.writeDeviceToken("tok")
            // The store outlives a test: no supervisor lock, release, unlock, block, pending appearance or applied wallpaper.
            for (key in listOf(
                PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, PreferenceKeys.RELEASE_ALL_KEY, PreferenceKeys.UNLOCK_UNTIL_KEY,
                PreferenceKeys.CONTROL_STATE_KEY, PreferenceKeys.APPEARANCE_PENDING_PUSH_KEY,
                stringPreferencesKey("wallpaper_applied_home"), stringPreferencesKey("wallpaper_applied_lock"),
            )) prefs.writeKey(key, null)
        }
    }

    @After
    fun stop() {
        scope.cancel()
        server.stop(0)
    }

    /** The socket session's request router over a sync manager with the program's passes, against the local server. */
    private fun socket(): SyncRequestHandler {
        val url = "http://127.0.0.1:${server.address.port}/"
        val api = ApiClient(prefs, url)
        val manager = SocketSyncManager(
            socketSyncPasses(
                RulesSyncer(api.create(MonitoringConfigApi::class.java), RemoteSource(prefs), store),
                AppearanceSync(api.create(AppearanceApi::class.java), prefs, graph.wallpaperApplierProvider.get() as WallpaperApplier, store),
                BlockStatusSync(api.create(BlockStatusApi::class.java), prefs),
            ),
        )
        // Started on the test scope before the router is returned, so triggers routed right away
        // reach a running manager.
        manager.start(scope)
        // The socket client is built only to reach its monitor, the router the tests feed events
        // into.
        return SocketClient(GuardianSocket(), url, prefs, api.tokenRefresher, graph.installHelperProvider.get() as InstallHelper, manager).monitor
    }

    /**
     * Each event id carries System.nanoTime, so the two control requests in one test have
     * different ids.
     */
    private fun request(kind: String) =
        SocketEvent("e-$kind-${System.nanoTime()}", "sync:request", JsonObject().apply { addProperty("kind", kind) })

    @Test
    fun aControlRequestStoresTheBlockAndTheBlockScreenOpensAndClosesWithIt() {
        // A blocking status with one task id and the on_approve mode, which the block screen later
        // shows as its task mode.
        blockStatus = """{"isBlockedNow":true,"blockUntilTaskIds":["t1"],"blockUntilTaskMode":"on_approve"}"""
        // Created before the request so the service is up when the block lands; it is destroyed at
        // the end of the test.
        val service = Robolectric.setupService(MonitoringService::class.java)
        val socket = socket()
        socket.routeTrigger(request("control"))
        var started: Intent? = null
        // nextStartedActivity removes each intent it returns, so other started activities are
        // skipped and the block screen's intent is kept to build it below.
        await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ManualBlockActivity::class.java.name }?.also { started = it } != null }
        // By the time the block screen has started, the block the server sent must already be
        // stored in the control state.
        val control = runBlocking { prefs.controlState.first() }
        assertTrue(control.isBlockedNow)
        assertEquals(listOf("t1"), control.blockUntilTaskIds)
        // Built from the captured intent, so the screen sees the same extras the program sent.
        val activity = Robolectric.buildActivity(ManualBlockActivity::class.java, started).setup().get()
        await { activity.viewModel.uiState.value != null }
        assertEquals("on_approve", activity.viewModel.uiState.value?.taskMode)

        // The parents lift the block: the next control request finishes the block screen.
        blockStatus = """{"isBlockedNow":false}"""
        // The same router is reused; the server now answers an unblocked status for this second
        // request.
        socket.routeTrigger(request("control"))
        // isFinishing turns true once the screen calls finish in response to the lifted block.
        await { activity.isFinishing }
        service.onDestroy()
        // Only requests under the device context are recorded, and every one must be a
        // block-status fetch, so a control request never hits the appearance endpoint.
        assertTrue(synchronized(fetched) { fetched.all { it == "/api/devices/dev-1/block-status" } })
    }

    @Test
    fun anAppearanceRequestFetchesTheDevicesAppearanceAndAppliesIt() {
        // A fresh router for this test; the appearance pass fetches from the server and stores the
        // look in preferences.
        socket().routeTrigger(request("appearance"))
        // ROSA_BEBE is the theme the server's appearance body names.
        await { runBlocking { prefs.appearance.first() }.theme == IconTheme.ROSA_BEBE }
        // Exactly one request, for the appearance: the block-status endpoint is not called.
        assertEquals(listOf("/api/devices/dev-1/appearance"), synchronized(fetched) { fetched.toList() })
        // The look is applied on the device: WallpaperManager holds the home and lock wallpapers.
        await { listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK).all { shadowOf(WallpaperManager.getInstance(app)).getBitmap(it) != null } }
    }

    /** The text of the full-screen overlay on the window manager, or null when none is shown. */
    private fun overlayText(): String? =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .filterIsInstance<LinearLayout>().mapNotNull { (it.getChildAt(0) as? TextView)?.text?.toString() }.firstOrNull()

    @Test
    fun theSirenRingsWithItsOverlayAndTheAcknowledgementStopsIt() {
        // Set up before the siren state changes, and destroyed at the end of the test.
        val monitoring = Robolectric.setupService(MonitoringService::class.java)
        // Setting the shared store's siren to RINGING is the only trigger here; no socket event is
        // routed.
        store.siren.value = SirenState.RINGING
        var ring: Intent? = null
        // The started intent is kept so the siren service can be built with exactly what was sent.
        await { shadowOf(app).nextStartedService?.takeIf { it.component?.className == SirenForegroundService::class.java.name }?.also { ring = it } != null }
        // overlayText finds this text in the first child of the overlay's LinearLayout.
        await { overlayText() == "Sirene ativa. Atenda primeiro." }
        val siren = Robolectric.buildService(SirenForegroundService::class.java, ring).create().startCommand(0, 1)
        // Handling the ring intent put the siren service in the foreground with a notification.
        assertTrue(shadowOf(siren.get()).lastForegroundNotification != null)

        // Turning the siren OFF must start a service with an action, the acknowledgement.
        store.siren.value = SirenState.OFF
        var ack: Intent? = null
        // Only started services with a non-null action match; the ring intent was already consumed
        // above.
        await { shadowOf(app).nextStartedService?.takeIf { it.action != null }?.also { ack = it } != null }
        assertEquals("com.example.kidsguardian.SIREN_ACK", ack?.action)
        // The overlay leaves the window manager once the siren stops.
        await { overlayText() == null }
        // Delivering the acknowledgement under a new start id makes the service stop itself.
        siren.withIntent(ack).startCommand(0, 2)
        assertTrue(shadowOf(siren.get()).isStoppedBySelf)
        // Destroyed here, as this test keeps the service in a local rather than a field that stop
        // cleans up.
        monitoring.onDestroy()
    }
}
