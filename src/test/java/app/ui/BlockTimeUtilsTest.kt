/*
 * Tests BlockTimeUtils in UTC on a 07:00 to 20:00 rule and an 18:00 to 02:00 one. nextUnlock gives
 * the next window start only outside the window and only for two distinct bounds. statusMessage
 * picks the first case that applies, in order: an active unlock, rest time outside the window,
 * only allowed apps, remaining budget, then the window end. With no rule or no usable window it
 * reads Uso livre.
 */
package app.ui

import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.ScreenTimeRule
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BlockTimeUtilsTest {
    private val zone = ZoneOffset.UTC
    private val rule = ScreenTimeRule(null, Duration.ofHours(2), LocalTime.of(7, 0), LocalTime.of(20, 0))
    private val evening = ScreenTimeRule(null, Duration.ofHours(2), LocalTime.of(18, 0), LocalTime.of(2, 0))
    /**
     * Every instant falls on the same UTC day, so a next-day unlock is an at value plus one day.
     */
    private fun at(time: String) = Instant.parse("2026-03-02T${time}:00Z")
    private fun plan(budget: DeviceBudget = DeviceBudget(emptyMap())) = DevicePlan(LinkedHashMap(), LinkedHashMap<String, Any>(), budget)

    @Test
    fun nextUnlockIsTheNextWindowStartOnlyOutsideTheWindow() {
        assertNull(BlockTimeUtils.nextUnlock(rule, at("12:00"), zone))
        assertEquals(at("07:00"), BlockTimeUtils.nextUnlock(rule, at("05:00"), zone))
        // 20:00 is the window end and already outside, so the unlock is the next day's 07:00.
        assertEquals(at("07:00").plus(Duration.ofDays(1)), BlockTimeUtils.nextUnlock(rule, at("20:00"), zone))
    }

    @Test
    fun nextUnlockOfAWindowAcrossMidnightIsTodaysStartOnceTheWindowEnds() {
        assertNull(BlockTimeUtils.nextUnlock(evening, at("01:59"), zone))
        // At 02:00 the evening window has just ended, so the next start is 18:00 the same day.
        assertEquals(at("18:00"), BlockTimeUtils.nextUnlock(evening, at("02:00"), zone))
    }

    @Test
    fun nextUnlockNeedsTwoDifferentBounds() {
        assertNull(BlockTimeUtils.nextUnlock(null, at("05:00"), zone))
        assertNull(BlockTimeUtils.nextUnlock(rule.copy(windowEnd = null), at("05:00"), zone))
        // Equal start and end give no window, so there is no unlock time.
        assertNull(BlockTimeUtils.nextUnlock(rule.copy(windowEnd = LocalTime.of(7, 0)), at("05:00"), zone))
    }

    @Test
    fun statusMessageRanksUnlockRestAndRemainingTime() {
        assertEquals("Desbloqueado até 21:30", BlockTimeUtils.statusMessage(null, rule, at("21:00"), zone, at("21:30")))
        // With no plan and no unlock, there is no message.
        assertNull(BlockTimeUtils.statusMessage(null, rule, at("21:00"), zone, null))
        // At 21:00, after the window, the message says amanhã; at 06:00, before it, the unlock is
        // the same day.
        assertEquals("Hora de descanso, libera amanhã às 07:00", BlockTimeUtils.statusMessage(plan(), rule, at("21:00"), zone, null))
        assertEquals("Hora de descanso, libera às 07:00", BlockTimeUtils.statusMessage(plan(), rule, at("06:00"), zone, null))
        assertEquals("Apenas apps liberados agora", BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), onlyAllowedApps = true)), rule, at("12:00"), zone, null))
        // 61 seconds reads as 2 minutes, so the remainder is rounded up to whole minutes.
        assertEquals("Você ainda tem 2 minutos de uso hoje", BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), remaining = Duration.ofSeconds(61))), rule, at("12:00"), zone, null))
        assertEquals("Você ainda tem 2 h 5 min de uso hoje", BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), remaining = Duration.ofMinutes(125))), rule, at("12:00"), zone, null))
        // Inside the window with no other case applying, the message names the window end.
        assertEquals("Apps liberados até 20:00", BlockTimeUtils.statusMessage(plan(), rule, at("12:00"), zone, null))
    }

    @Test
    fun statusMessageIgnoresAnUnlockThatHasEnded() {
        assertEquals("Hora de descanso, libera amanhã às 07:00", BlockTimeUtils.statusMessage(plan(), rule, at("21:00"), zone, at("20:59")))
        // An unlock that ends exactly now counts as ended too.
        assertEquals("Hora de descanso, libera amanhã às 07:00", BlockTimeUtils.statusMessage(plan(), rule, at("21:00"), zone, at("21:00")))
    }

    @Test
    fun statusMessageIsFreeUseWithoutARuleOrWindow() {
        assertEquals("Uso livre", BlockTimeUtils.statusMessage(plan(), null, at("12:00"), zone, null))
        assertEquals("Uso livre", BlockTimeUtils.statusMessage(plan(), rule.copy(windowStart = null), at("12:00"), zone, null))
        // Bounds equal to each other count as no window, as in nextUnlock.
        assertEquals("Uso livre", BlockTimeUtils.statusMessage(plan(), rule.copy(windowEnd = LocalTime.of(7, 0)), at("12:00"), zone, null))
    }

    @Test
    fun remainingTimeReadsOneMinuteAndWholeHours() {
        fun left(remaining: Duration) =
            BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), remaining = remaining)), rule, at("12:00"), zone, null)
        assertEquals("Você ainda tem 1 minuto de uso hoje", left(Duration.ofSeconds(60)))
        assertEquals("Você ainda tem 0 minutos de uso hoje", left(Duration.ZERO))
        // Sixty minutes reads as 1 h, with no minutes part.
        assertEquals("Você ainda tem 1 h de uso hoje", left(Duration.ofMinutes(60)))
    }
}
