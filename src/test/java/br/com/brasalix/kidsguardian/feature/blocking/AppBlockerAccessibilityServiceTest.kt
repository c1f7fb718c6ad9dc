/*
 * Drives the app blocker accessibility service the way the system would: it binds the service
 * through its own binder, gives it a fake connection, sets the active window's node tree and sends
 * accessibility events. Each test then checks what the service did in response: the activity it
 * started, the global actions it performed, the node clicks, and the rows it wrote to the browsing
 * queue. A local HTTP server answers each rule request by the last segment of its path and records
 * upload bodies, so the real rules syncer and log uploader run end to end. The helpers must run in
 * this order: bind, then window, then send, because an event makes the service read whichever root
 * the last window call set. Plans, install windows and rules go into the shared store before the
 * events that depend on them.
 */
package br.com.brasalix.kidsguardian.feature.blocking

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.HiddenBlock
import app.blocking.PackageInstallWindow
import app.install.InstallTap
import app.install.ScreenViewModel
import app.net.ApiClient
import app.settings.PreferenceKeys
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingLogApi
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingLogUploader
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingQueue
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringConfigApi
import br.com.brasalix.kidsguardian.feature.monitoring.RulesSyncer
import com.sun.net.httpserver.HttpServer
import jalrezo.InstallHelper
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
class AppBlockerAccessibilityServiceTest {
    /**
     * Looked up through the graph on every access instead of being held in a field, then cast to
     * the concrete screen model.
     */
    private val store get() = graph.screenViewModelProvider.get() as ScreenViewModel

    /** Creates the service and connects it through the binder it hands the system, as Android does. */
    private fun bind(): Pair<AppBlockerAccessibilityService, IAccessibilityServiceClient> {
        // create() runs the service's onCreate before it is bound, which matches the order Android
        // uses.
        val service = Robolectric.buildService(AppBlockerAccessibilityService::class.java).create().get()
        // The service binder for the accessibility interface is wrapped as the client, so calls
        // made through it reach the service as calls from the system would.
        val client = IAccessibilityServiceClient.Stub.asInterface(service.onBind(Intent(AccessibilityService.SERVICE_INTERFACE)))
        // A dynamic proxy must return a value for primitive return types, because returning null
        // there would throw on unboxing. This proxy answers false for boolean methods, 0 for int
        // methods and null for every other method.
        val connection = Proxy.newProxyInstance(
            IAccessibilityServiceConnection::class.java.classLoader,
            arrayOf(IAccessibilityServiceConnection::class.java),
        ) { _, method, _ -> if (method.returnType == java.lang.Boolean.TYPE) false else if (method.returnType == Integer.TYPE) 0 else null }
        // Connection id 1 and a null window token are passed with the fake connection.
        client.init(connection as IAccessibilityServiceConnection, 1, null)
        // Runs any work that init posted to the main looper, so the service is connected before
        // the first event arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return service to client
    }

    /**
     * Builds an event of the given type for the package and hands it to the service through the
     * client.
     */
    private fun send(client: IAccessibilityServiceClient, type: Int, pkg: String) {
        client.onAccessibilityEvent(AccessibilityEvent(type).apply { packageName = pkg }, true)
        // Idling the main looper finishes the event's dispatch before the caller makes its
        // assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Each call replaces the active window's root with a new node that has one child and carries
     * the package name. The service reads this root when the next event arrives.
     */
    private fun window(service: AppBlockerAccessibilityService, pkg: String, child: AccessibilityNodeInfo) {
        val root = AccessibilityNodeInfo.obtain().apply { packageName = pkg }
        shadowOf(root).addChild(child)
        shadowOf(service).setRootInActiveWindow(root)
    }

    /**
     * An editable node whose text is the URL, as a browser's address field would show it.
     */
    private fun addressBar(pkg: String, url: String) = AccessibilityNodeInfo.obtain().apply {
        packageName = pkg
        text = url
        isEditable = true
    }

    /**
     * The plan hides a.game, has an empty second map and a budget without entries. linkedMapOf
     * keeps the insertion order.
     */
    private fun blockGame() {
        store.plan.value = DevicePlan(linkedMapOf("a.game" to HiddenBlock()), LinkedHashMap<String, Any>(), DeviceBudget(emptyMap()))
    }

    @Test
    fun browserSitesAreBlockedBySiteRulesOrLoggedAndUploaded() {
        // Keyed by the last path segment the syncer requests. The four other rule sets are empty
        // JSON. The site rules block a domain written in mixed case and tie game.example to
        // a.game.
        val rules = mapOf(
            "app-rules" to "[]", "screen-time-rules" to "[]", "excluded-packages" to "{}", "install-window" to "{}",
            "site-rules" to """{"blocked":[{"domain":"Blocked.example"}],"appDomains":{"a.game":["game.example"]}}""",
        )
        val uploads = mutableListOf<String>()
        // Port 0 lets the system pick a free port, which is read back when the client is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/children/kid-1/") { ex ->
                val name = ex.requestURI.path.substringAfterLast('/')
                // The handler runs on the server's thread, so upload bodies are added under a lock
                // that the test thread shares.
                if (name == "batch") synchronized(uploads) { uploads += ex.requestBody.readBytes().decodeToString() }
                val body = (rules[name] ?: "").toByteArray()
                // Paths with no rule get an empty body, and a length of -1 tells HttpExchange that
                // no body follows.
                ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // The SupervisorJob scope hosts the uploader and is cancelled in finally.
        val scope = CoroutineScope(SupervisorJob())
        try {
            val client = ApiClient(prefs, "http://127.0.0.1:${server.address.port}/")
            val syncer = RulesSyncer(client.create(MonitoringConfigApi::class.java), RemoteSource(prefs), store)
            runBlocking {
                // The child id is written before the sync, because the server only answers under
                // /api/children/kid-1/.
                prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, "kid-1")
                syncer.syncAllRules()
            }
            blockGame()
            val browser = ComponentName("a.browser", "a.browser.Main")
            // Registering a.browser for browsable http and https VIEW intents makes the package
            // manager resolve web links to it.
            shadowOf(app.packageManager).addActivityIfNotPresent(browser)
            shadowOf(app.packageManager).addIntentFilterForActivity(
                browser,
                IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https") },
            )
            val (service, binder) = bind()
            // The service is given the rules the syncer just loaded.
            service.rules = syncer.rules

            window(service, "a.browser", addressBar("a.browser", "https://www.blocked.example/page"))
            send(binder, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "a.browser")
            // nextStartedActivity removes the activity it returns, so each later check sees only
            // newer starts.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(ComponentName(app, SiteBlockActivity::class.java), started.component)
            assertEquals("blocked.example foi bloqueado pelos responsáveis", started.getStringExtra("br.com.example.kidsguardian.extra.SITE_BLOCK_MESSAGE"))

            // A host with no scheme, on a subdomain of a domain tied to a.game, gets a message
            // that names both the domain and the app.
            window(service, "a.browser", addressBar("a.browser", "m.game.example"))
            send(binder, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "a.browser")
            val message = shadowOf(app).nextStartedActivity.getStringExtra("br.com.example.kidsguardian.extra.SITE_BLOCK_MESSAGE")
            assertTrue(message, message!!.contains("game.example") && message.contains("a.game"))

            // No rule matches this host, so nothing starts. Two events for the same page still
            // leave a single row with a count of 1, and the row is stored under example.com.br,
            // not news.example.com.br.
            window(service, "a.browser", addressBar("a.browser", "news.example.com.br/today"))
            send(binder, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "a.browser")
            send(binder, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "a.browser")
            assertEquals(null, shadowOf(app).nextStartedActivity)
            val queue = graph.browsingQueueProvider.get() as BrowsingQueue
            // Rows reach the queue asynchronously, so the test waits for them.
            await { queue.load().isNotEmpty() }
            assertEquals(listOf("example.com.br" to 1), queue.load().map { it.domain to it.count })

            // flowOf(true) emits once, so the uploader starts as if connectivity were available
            // and posts the queue to the batch path.
            BrowsingLogUploader(queue, client.create(BrowsingLogApi::class.java), prefs, flowOf(true)).start(scope)
            await { queue.load().isEmpty() }
            // Exactly one batch body was recorded, and it carries the logged domain.
            assertTrue(uploads.toString(), uploads.size == 1 && uploads[0].contains("example.com.br"))
        } finally {
            // The uploader is cancelled before the server stops.
            scope.cancel()
            server.stop(0)
        }
    }

    @Test
    fun blockedAppInFrontSendsHome() {
        blockGame()
        val (service, binder) = bind()
        // An event for a package outside the plan triggers no action. Only the event for a.game
        // sends the device home, and it does so exactly once.
        send(binder, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "a.other")
        send(binder, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "a.game")
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).globalActionsPerformed)
    }

    /**
     * Opens a live install window for a.new and arms the shared InstallTap. Two content events on
     * the store's clickable install button must produce exactly one click, and pending is cleared
     * once the button has been clicked.
     */
    @Test
    fun armedInstallTapsTheStoreInstallButtonOnce() {
        val scope = CoroutineScope(SupervisorJob())
        try {
            val now = Instant.now()
            // The window opened a minute ago and closes in ten minutes, so now falls inside it.
            store.installWindow.value = PackageInstallWindow("a.new", now.minus(Duration.ofMinutes(1)), now.plus(Duration.ofMinutes(10)), true)
            val installs = graph.installHelperProvider.get() as InstallHelper
            installs.start(scope)
            // A tryEmit on a shared flow with no subscribers is dropped, so the test waits until
            // the helper is collecting.
            await { installs.pendingCheck.subscriptionCount.value > 0 }
            installs.pendingCheck.tryEmit(Unit)
            // The helper's check sets InstallTap.pending asynchronously.
            await { InstallTap.pending.value != null }
            val (service, binder) = bind()
            val button = AccessibilityNodeInfo.obtain().apply {
                packageName = "com.android.vending"
                text = "Instalar"
                isClickable = true
            }
            window(service, "com.android.vending", button)
            send(binder, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "com.android.vending")
            send(binder, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "com.android.vending")
            assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(button).performedActions)
            assertEquals(null, InstallTap.pending.value)
        } finally {
            scope.cancel()
            // InstallTap.pending is global state, so it is reset here to keep it from leaking into
            // later tests.
            InstallTap.pending.value = null
        }
    }
}
