package app.ui

import app.blocking.AppDescriptor
import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.GradientWallpaper
import app.blocking.IconTheme
import app.blocking.InstalledApp
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.blocking.ScreenTimeRule
import app.blocking.TemporaryBlock
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LauncherRulesTest {
    private val zone = ZoneOffset.UTC
    private val rule = ScreenTimeRule(null, Duration.ofHours(2), LocalTime.of(7, 0), LocalTime.of(20, 0))
    private fun at(time: String) = Instant.parse("2026-03-02T${time}:00Z")
    private fun plan(budget: DeviceBudget = DeviceBudget(emptyMap())) = DevicePlan(LinkedHashMap(), LinkedHashMap<String, Any>(), budget)

    @Test
    fun nextUnlockIsTheNextWindowStartOnlyOutsideTheWindow() {
        assertNull(BlockTimeUtils.nextUnlock(rule, at("12:00"), zone))
        assertEquals(at("07:00"), BlockTimeUtils.nextUnlock(rule, at("05:00"), zone))
        assertEquals(at("07:00").plus(Duration.ofDays(1)), BlockTimeUtils.nextUnlock(rule, at("20:00"), zone))
    }

    @Test
    fun statusMessageRanksUnlockRestAndRemainingTime() {
        assertEquals("Desbloqueado até 21:30", BlockTimeUtils.statusMessage(null, rule, at("21:00"), zone, at("21:30")))
        assertNull(BlockTimeUtils.statusMessage(null, rule, at("21:00"), zone, null))
        assertEquals("Hora de descanso, libera amanhã às 07:00", BlockTimeUtils.statusMessage(plan(), rule, at("21:00"), zone, null))
        assertEquals("Hora de descanso, libera às 07:00", BlockTimeUtils.statusMessage(plan(), rule, at("06:00"), zone, null))
        assertEquals("Apenas apps liberados agora", BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), onlyAllowedApps = true)), rule, at("12:00"), zone, null))
        assertEquals("Você ainda tem 2 minutos de uso hoje", BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), remaining = Duration.ofSeconds(61))), rule, at("12:00"), zone, null))
        assertEquals("Você ainda tem 2 h 5 min de uso hoje", BlockTimeUtils.statusMessage(plan(DeviceBudget(emptyMap(), remaining = Duration.ofMinutes(125))), rule, at("12:00"), zone, null))
        assertEquals("Apps liberados até 20:00", BlockTimeUtils.statusMessage(plan(), rule, at("12:00"), zone, null))
    }

    @Test
    fun suggestionsPutTheKidsAppFirstThenMostUsedAndSkipBlocked() {
        val pkgs = listOf("a", "b", "c", "d", "e", "f", "com.example.kidsapp")
        val installed = pkgs.map { InstalledApp(it, it.uppercase(), false, null) }
        val known = pkgs.map { AppInfo(it, it.uppercase(), null) }
        val blocked = DevicePlan(LinkedHashMap(mapOf("c" to TemporaryBlock(null))), LinkedHashMap<String, Any>(), DeviceBudget(emptyMap()))
        val usage = mapOf("c" to Duration.ofHours(3), "e" to Duration.ofHours(2), "d" to Duration.ofHours(1), "a" to Duration.ZERO)
        val result = suggestApps(usage, blocked, AppDescriptor(installed, emptySet()), known, installed).map { it.pkg }
        assertEquals(listOf("com.example.kidsapp", "e", "d", "a", "b"), result)
        assertFalse(isUnblocked("c", blocked))
    }

    @Test
    fun mergeKeepsLocalEditsWhenUnlockedAndDropsForbiddenPhotos() {
        val photo = PhotoWallpaper("file:///w/home_1.jpg")
        val current = LauncherAppearance.DEFAULT.copy(theme = IconTheme.AZUL_BEBE, homeWallpaper = photo, allowCustomWallpaperPhoto = true, updatedAt = 100)
        val panel = LauncherAppearance.DEFAULT.copy(theme = IconTheme.ROXO_LILAS, allowCustomWallpaperPhoto = false, updatedAt = 50)
        val kept = LockStateUtils.nextBlockState(current, panel, unlocked = true, expectedHash = 99, minUpdate = 10)
        assertEquals(IconTheme.AZUL_BEBE, kept.appearance.theme)
        assertEquals(AppearanceMapper.DEFAULT_BACKGROUND, kept.appearance.homeWallpaper)
        assertEquals(101L, kept.appearance.updatedAt)
        assertTrue(kept.pending)
        assertNull(kept.base)
        val taken = LockStateUtils.nextBlockState(current, panel, unlocked = false, expectedHash = null, minUpdate = 10)
        assertEquals(Reconciled(panel, false, 50L), taken)
        assertEquals("g:PADRAO:0", LockStateUtils.refKey(GradientWallpaper(IconTheme.PADRAO, 0)))
    }
}
