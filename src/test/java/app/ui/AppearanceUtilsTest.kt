/*
 * Tests AppearanceUtils.merge, which reconciles the local launcher appearance with one from the
 * panel. While a local edit is pending, the local value wins unless the incoming one was built on
 * the version sent. A photo wallpaper not allowed by allowCustomWallpaperPhoto is reset to the
 * default background. Also checks the refKey strings for gradient and photo wallpapers.
 */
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

class AppearanceUtilsTest {
    private val photo = PhotoWallpaper("file:///w/home_1.jpg")

    @Test
    fun mergeKeepsLocalEditsWhenPendingAndDropsForbiddenPhotos() {
        val current = LauncherAppearance.DEFAULT.copy(theme = IconTheme.AZUL_BEBE, homeWallpaper = photo, allowCustomWallpaperPhoto = true, updatedAt = 100)
        val panel = LauncherAppearance.DEFAULT.copy(theme = IconTheme.ROXO_LILAS, allowCustomWallpaperPhoto = false, updatedAt = 50)
        // Pending, with sentUpdatedAt 99 while the local value is at 100, so the panel value was
        // not built on the local edit and the local theme stays.
        val kept = AppearanceUtils.merge(current, panel, pending = true, sentUpdatedAt = 99, minUpdate = 10)
        assertEquals(IconTheme.AZUL_BEBE, kept.appearance.theme)
        assertEquals(AppearanceMapper.DEFAULT_BACKGROUND, kept.appearance.homeWallpaper)
        // Restamped to 101, one past the local updatedAt of 100 and above minUpdate 10.
        assertEquals(101L, kept.appearance.updatedAt)
        assertTrue(kept.pending)
        assertNull(kept.base)
        val taken = AppearanceUtils.merge(current, panel, pending = false, sentUpdatedAt = null, minUpdate = 10)
        // When nothing is pending, the panel value is taken as is, not pending, with 50 as its
        // base.
        assertEquals(Reconciled(panel, false, 50L), taken)
        assertEquals("g:PADRAO:0", AppearanceUtils.refKey(GradientWallpaper(IconTheme.PADRAO, 0)))
        assertEquals("p:file:///w/home_1.jpg", AppearanceUtils.refKey(photo))
    }

    @Test
    fun aPendingMergeTakesTheIncomingValueWhenItsBaseIsTheCurrentOne() {
        val current = LauncherAppearance.DEFAULT.copy(updatedAt = 100)
        val panel = LauncherAppearance.DEFAULT.copy(theme = IconTheme.ROXO_LILAS, updatedAt = 120)
        assertEquals(Reconciled(panel, false, 120L), AppearanceUtils.merge(current, panel, pending = true, sentUpdatedAt = 100, minUpdate = 0))
        // With no record of what was sent, a pending local value is kept.
        val unknownBase = AppearanceUtils.merge(current, panel, pending = true, sentUpdatedAt = null, minUpdate = 0)
        assertEquals(current, unknownBase.appearance)
        assertTrue(unknownBase.pending)
    }

    @Test
    fun aTakenValueWithAForbiddenLockPhotoIsResetStampedAndPersisted() {
        val panel = LauncherAppearance.DEFAULT.copy(lockWallpaper = photo, allowCustomWallpaperPhoto = false, updatedAt = 120)
        val merged = AppearanceUtils.merge(LauncherAppearance.DEFAULT, panel, pending = false, sentUpdatedAt = null, minUpdate = 500)
        assertEquals(AppearanceMapper.DEFAULT_BACKGROUND, merged.appearance.lockWallpaper)
        assertEquals(500L, merged.appearance.updatedAt)
        assertTrue(merged.pending)
        assertEquals(120L, merged.base)
        // Allowing custom photos keeps the lock photo, so no reset happens and the result is not
        // pending.
        assertFalse(AppearanceUtils.merge(LauncherAppearance.DEFAULT, panel.copy(allowCustomWallpaperPhoto = true), false, null, 500).pending)
    }
}
