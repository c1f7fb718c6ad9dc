package app.ui

import app.blocking.GradientWallpaper
import app.blocking.IconTheme
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LockStateUtilsTest {
    private val photo = PhotoWallpaper("file:///w/home_1.jpg")

    @Test
    fun mergeKeepsLocalEditsWhenUnlockedAndDropsForbiddenPhotos() {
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
        assertEquals("p:file:///w/home_1.jpg", LockStateUtils.refKey(photo))
    }

    @Test
    fun anUnlockedMergeTakesTheIncomingValueWhenItsBaseIsTheCurrentOne() {
        val current = LauncherAppearance.DEFAULT.copy(updatedAt = 100)
        val panel = LauncherAppearance.DEFAULT.copy(theme = IconTheme.ROXO_LILAS, updatedAt = 120)
        assertEquals(Reconciled(panel, false, 120L), LockStateUtils.nextBlockState(current, panel, unlocked = true, expectedHash = 100, minUpdate = 0))
        val unknownBase = LockStateUtils.nextBlockState(current, panel, unlocked = true, expectedHash = null, minUpdate = 0)
        assertEquals(current, unknownBase.appearance)
        assertTrue(unknownBase.pending)
    }

    @Test
    fun aTakenValueWithAForbiddenLockPhotoIsResetStampedAndPersisted() {
        val panel = LauncherAppearance.DEFAULT.copy(lockWallpaper = photo, allowCustomWallpaperPhoto = false, updatedAt = 120)
        val merged = LockStateUtils.nextBlockState(LauncherAppearance.DEFAULT, panel, unlocked = false, expectedHash = null, minUpdate = 500)
        assertEquals(AppearanceMapper.DEFAULT_BACKGROUND, merged.appearance.lockWallpaper)
        assertEquals(500L, merged.appearance.updatedAt)
        assertTrue(merged.pending)
        assertEquals(120L, merged.base)
        assertFalse(LockStateUtils.nextBlockState(LauncherAppearance.DEFAULT, panel.copy(allowCustomWallpaperPhoto = true), false, null, 500).pending)
    }
}
