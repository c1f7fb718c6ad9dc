/*
 * Checks that AppUtils.isWithinRule treats a window wrapping past midnight as half-open, so the
 * start time counts as inside and the end time as outside.
 */
package app.install2

import app.blocking.ScreenTimeRule
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppUtilsTest {
    @Test
    fun windowAcrossMidnightIncludesStartAndExcludesEnd() {
        val rule = ScreenTimeRule(null, Duration.ZERO, LocalTime.of(22, 0), LocalTime.of(6, 0))
        fun at(time: String) = AppUtils.isWithinRule(rule, Instant.parse("2026-01-01T${time}Z"), ZoneOffset.UTC)
        assertTrue(at("22:00:00"))
        assertTrue(at("23:30:00"))
        assertTrue(at("05:59:59"))
        // 06:00 is the window end, so it is already outside, while 05:59:59 above is the last
        // second inside.
        assertFalse(at("06:00:00"))
        assertFalse(at("12:00:00"))
        assertFalse(at("21:59:59"))
    }
}
