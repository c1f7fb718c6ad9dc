package app.blocking3

import java.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LockoutTrackerTest {
    @Test
    fun fifthFailureLocksForFifteenMinutesThenClears() {
        val t = LockoutTracker()
        val now = Instant.parse("2026-01-01T10:00:00Z")
        repeat(4) { assertFalse(t.recordFailure(now)) }
        assertTrue(t.recordFailure(now))
        assertTrue(t.isLocked(now.plusSeconds(14 * 60)))
        assertFalse(t.recordFailure(now.plusSeconds(60)))
        assertFalse(t.isLocked(now.plusSeconds(15 * 60)))
        assertFalse(t.recordFailure(now.plusSeconds(16 * 60)))
    }
}
