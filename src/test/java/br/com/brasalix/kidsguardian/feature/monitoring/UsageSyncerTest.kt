/*
 * Runs UsageSyncer's pass on a test dispatcher whose virtual clock the test moves, against a local
 * server that records each batch of activity logs. One second of a.game use is planted and the
 * pass queues it to a file. A connection change then sends the queue, and the test checks that one
 * batch with that session was posted and the file emptied.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import app.net.ApiClient
import app.settings.PreferenceKeys
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.prefs

@RunWith(RobolectricTestRunner::class)
class UsageSyncerTest {
    @Test
    fun eachPassQueuesTheSessionsAndAConnectionSendsThem() {
        val bodies = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/children/kid-1/activity-logs/batch") { ex ->
                synchronized(bodies) { bodies += ex.requestBody.readBytes().decodeToString() }
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        val scheduler = TestCoroutineScheduler()
        val scope = CoroutineScope(StandardTestDispatcher(scheduler))
        try {
            runBlocking {
                prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, "kid-1")
                prefs.writeDeviceToken("tok")
            }
            // A fresh UsageQueue over the same file is opened for each check, reading what the
            // syncer wrote.
            val file = File(app.filesDir, "usage_queue.json")
            val api = ApiClient(prefs, "http://127.0.0.1:${server.address.port}/").create(ActivityLogApi::class.java)
            val syncer = UsageSyncer(app, UsageEventReader(app), UsageQueue(file), api, prefs)
            val t0 = System.currentTimeMillis()
            val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
            usm.addEvent("a.game", t0 + 10, UsageEvents.Event.ACTIVITY_RESUMED)
            // Resumed at t0+10 and paused at t0+1010 gives one second of use, matching
            // durationSeconds 1.
            usm.addEvent("a.game", t0 + 1_010, UsageEvents.Event.ACTIVITY_PAUSED)
            // Waits until both event times lie in the past before the pass reads them.
            Thread.sleep(1_100)

            syncer.start(scope)
            // Tasks on a StandardTestDispatcher run only when the scheduler advances or runs them;
            // this moves virtual time by 61 seconds with no real wait.
            scheduler.advanceTimeBy(61_000)
            // runCurrent on each poll lets the pass continue after its file or network work
            // finishes on other threads; the session may already be sent by then.
            await { scheduler.runCurrent(); UsageQueue(file).readSessions().isNotEmpty() || bodies.isNotEmpty() }
            // On the pass's dispatcher: the pass holds the queue's lock until the scheduler resumes it after its write.
            scope.launch { syncer.onConnectedChanged(true) }
            await { scheduler.runCurrent(); UsageQueue(file).readSessions().isEmpty() }
            // Exactly one batch: the session is sent once and removed from the queue.
            assertEquals(1, bodies.size)
            assertTrue(bodies[0], bodies[0].contains("\"packageName\":\"a.game\"") && bodies[0].contains("\"durationSeconds\":1"))
            assertTrue(UsageQueue(file).readSessions().isEmpty())
        } finally {
            scope.cancel()
            server.stop(0)
        }
    }
}
