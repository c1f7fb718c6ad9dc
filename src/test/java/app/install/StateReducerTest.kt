package app.install

import app.blocking.BlockKey
import app.blocking.ConfigEntry
import app.blocking.LockRelease
import app.blocking.LockState
import app.blocking.UsageEvent
import app.blocking.UsageViolation
import app.blocking3.TransitionResult
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StateReducerTest {
    private val now = Instant.parse("2026-01-01T10:00:00Z")

    private fun reduce(captured: Any, case: Int, state: LockState) =
        StateReducer(captured, case).invoke(state, now) as TransitionResult

    @Test
    fun tamperEventLocksUnlessInGraceWindow() {
        val result = reduce(ConfigEntry("timezone", "UTC -> GMT", now), 0, LockState.UNKNOWN)
        assertEquals(BlockKey("timezone", now), result.state.block)
        assertEquals("timezone", result.reason)
        assertEquals("timezone:UTC->GMT", result.detail)

        val released = LockState(null, release = LockRelease("accessibility", now.minusSeconds(600)))
        val graced = reduce(ConfigEntry("accessibility", null, now), 0, released)
        assertEquals(released, graced.state)
        assertNull(graced.reason)
    }

    @Test
    fun maintenanceCodeLocksOnFifthAttemptWithinTenMinutes() {
        val four = LockState(null, codeFailures = (1..4).map { now.minusSeconds(it * 60L) })
        assertEquals(BlockKey("maintenance_code", now), reduce(ConfigEntry("maintenance_code", "1", now), 0, four).state.block)
        val stale = LockState(null, codeFailures = (1..4).map { now.minusSeconds(11 * 60L + it) })
        val kept = reduce(ConfigEntry("maintenance_code", "1", now), 0, stale).state
        assertNull(kept.block)
        assertEquals(listOf(now), kept.codeFailures)
    }

    @Test
    fun usageViolationLocksOnceGrowthReachesThePollInterval() {
        val start = now.minusSeconds(300)
        val key = "blocked_app_used|com.game|${start.toEpochMilli()}"
        val seen = LockState(null, consumedExcess = mapOf(key to 100L))

        val small = reduce(UsageEvent(UsageViolation.BLOCKED_APP_USED, "com.game", start, Duration.ofSeconds(130)), 1, seen)
        assertEquals(seen, small.state)

        val grown = reduce(UsageEvent(UsageViolation.BLOCKED_APP_USED, "com.game", start, Duration.ofSeconds(160)), 1, seen)
        assertEquals(BlockKey("blocked_app_used", now), grown.state.block)
        assertEquals(160L, grown.state.consumedExcess[key])
    }

    @Test
    fun pruneKeepsRecentStampsWhoseKeysHoldSeveralFields() {
        val recent = "outside_window_use|com.a|${now.minusSeconds(3600).toEpochMilli()}"
        val old = "outside_window_use|com.b|${now.minus(Duration.ofDays(3)).toEpochMilli()}"
        val state = LockState(null, consumedExcess = mapOf(recent to 10L, old to 20L))
        val start = now.minusSeconds(120)
        val event = UsageEvent(UsageViolation.OUTSIDE_WINDOW_USE, "com.c", start, Duration.ofSeconds(90))
        val result = reduce(event, 1, state).state
        assertEquals(setOf(recent, "outside_window_use|com.c|${start.toEpochMilli()}"), result.consumedExcess.keys)
    }
}
