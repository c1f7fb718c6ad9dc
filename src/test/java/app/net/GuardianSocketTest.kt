/*
 * Feeds raw event strings into SocketEventListener and reads what GuardianSocket emits on
 * eventsFlow. Repeated eventIds are dropped, events with no eventId go through each time, and the
 * dedupe memory only covers the most recent 256 ids.
 */
package app.net

import io.socket.client.IO
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuardianSocketTest {
    @Test
    fun incomingEventsAreDedupedByEventIdWithinTheLast256() = runBlocking {
        val g = GuardianSocket()
        val s = IO.socket("http://127.0.0.1:9")
        g.socket = s
        val events = mutableListOf<SocketEvent>()
        // UNDISPATCHED starts the collector before the first incoming event, so none are missed.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { g.eventsFlow.collect { events += it } }
        val listener = SocketEventListener(g, s, 3)
        // The flow keeps the newest 64 undelivered events, so the collector runs after each one.
        suspend fun incoming(name: String, payload: String) { listener.call(name, payload); yield() }

        incoming("sync:request", """{"eventId":"e1","kind":"rules"}""")
        // This second copy of e1 is dropped, as the take(3) check below shows.
        incoming("sync:request", """{"eventId":"e1","kind":"rules"}""")
        incoming("device:block", "{}")
        incoming("device:block", "{}")
        SocketEventListener(g, IO.socket("http://127.0.0.1:9"), 3).call("device:unlock", """{"eventId":"e2"}""")
        (2..257).forEach { incoming("x", """{"eventId":"e$it"}""") }
        incoming("sync:request", """{"eventId":"e1"}""")

        assertEquals("rules", events[0].payload.get("kind").asString)
        assertEquals(listOf("sync:request", "device:block", "device:block"), events.take(3).map { it.name })
        // The count is e1 once, both device:block events, ids e2 to e257 once each, and the final
        // e1, which is let through again because 256 newer ids have pushed it out of the window.
        assertEquals(3 + 256 + 1, events.size)
        assertEquals("e1", events.last().id)
        job.cancel()
    }
}
