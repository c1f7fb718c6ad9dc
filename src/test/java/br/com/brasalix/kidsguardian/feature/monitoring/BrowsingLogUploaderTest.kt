/*
 * Checks which rows the browsing log uploader takes from the queue. A row one hour old is sent and
 * removed, while a row 49 hours old is neither sent nor removed. The queue's clock returns a fixed
 * instant, so both ages are measured against the same now the entries were built from. The local
 * server records each batch body, and the test waits until the queue holds only the old row before
 * checking the bodies.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import app.net.ApiClient
import app.settings.PreferenceKeys
import com.sun.net.httpserver.HttpServer
import java.io.File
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
import org.robolectric.RobolectricTestRunner
import testing.app
import testing.await
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class BrowsingLogUploaderTest {
    @Test
    fun connectionSendsTheRecentRowsAndDropsThemFromTheQueue() {
        val bodies = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Only the exact batch path for kid-1 is served, and it records each body under a
            // lock.
            createContext("/api/children/kid-1/browsing-logs/batch") { ex ->
                synchronized(bodies) { bodies += ex.requestBody.readBytes().decodeToString() }
                // A length of -1 sends headers with no response body.
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        val scope = CoroutineScope(SupervisorJob())
        try {
            runBlocking { prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, "kid-1") }
            val now = Instant.now()
            // The clock lambda always returns the same now, so the test does not depend on time
            // passing.
            val queue = BrowsingQueue(File(app.filesDir, "browsing_queue.json")) { now }
            // The domain, the time in epoch milliseconds and a visit count of 3.
            val recent = BrowsingEntry("news.example", now.minus(Duration.ofHours(1)).toEpochMilli(), 3)
            // At 49 hours this row lies outside the range the uploader sends, while the one-hour
            // row lies inside it.
            val stale = BrowsingEntry("old.example", now.minus(Duration.ofHours(49)).toEpochMilli(), 1)
            queue.save(arrayListOf(recent, stale))
            val api = ApiClient(prefs, "http://127.0.0.1:${server.address.port}/").create(BrowsingLogApi::class.java)
            // flowOf(true) emits once, so the upload starts immediately.
            BrowsingLogUploader(queue, api, prefs, flowOf(true)).start(scope)
            // The sent row is removed and the old row is kept, so the queue ends up holding only
            // the old row.
            await { queue.load() == listOf(stale) }
            assertEquals(1, bodies.size)
            assertTrue(bodies[0], bodies[0].contains("news.example") && !bodies[0].contains("old.example"))
        } finally {
            scope.cancel()
            server.stop(0)
        }
    }
}
