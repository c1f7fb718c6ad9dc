/*
 * Runs the monitoring service's start coroutine against a local server that records each
 * heartbeat's device-token header and body, and checks that the first beat carries the stored
 * token and a screenOn flag of true. The service is built without create, so its heartbeat, store
 * and usage monitor fields are set by hand before the coroutine is launched on a separate scope,
 * which the finally block cancels along with the server.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import app.install.ScreenViewModel
import app.install2.ComponentDispatcher
import app.net.ApiClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.await
import testing.graph
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class MonitoringServiceTest {
    @Test
    fun serviceLoopsPostTheHeartbeatWithTheDeviceToken() {
        val beats = mutableListOf<Pair<String?, String>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/devices/heartbeat") { ex ->
                synchronized(beats) { beats += ex.requestHeaders.getFirst("X-Device-Token") to ex.requestBody.readBytes().decodeToString() }
                // Length -1 sends the 200 with no body.
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        val scope = CoroutineScope(SupervisorJob())
        try {
            runBlocking { prefs.writeDeviceToken("tok") }
            // get returns the service instance without running onCreate, which is why its fields
            // are assigned below.
            val service = Robolectric.buildService(MonitoringService::class.java).get()
            val api = ApiClient(prefs, "http://127.0.0.1:${server.address.port}/").create(DeviceHeartbeatApi::class.java)
            service.heartbeat = ComponentDispatcher(prefs, api)
            service.store = ScreenViewModel()
            service.usageMonitor = graph.usageMonitorProvider.get() as UsageMonitor
            @Suppress("UNCHECKED_CAST")
            scope.launch(block = MonitoringStartCoroutine(service, null) as suspend CoroutineScope.() -> Unit)
            await { synchronized(beats) { beats.isNotEmpty() } }
            assertEquals("tok", beats[0].first)
            assertTrue(beats[0].second, beats[0].second.contains("\"screenOn\":true"))
        } finally {
            scope.cancel()
            server.stop(0)
        }
    }
}
