package app.source

import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.ui.AppRequest
import app.ui.Font
import app.ui.Icons
import app.ui.Theme
import app.ui.Wallpaper
import app.wallpaper.render.WallpaperSlot

object SourceChange {
    /**
     * The appearance after the child's [change], stamped later than [current]; null when the
     * caregivers locked customization, a photo is not allowed, or nothing changes.
     */
    fun resolve(current: LauncherAppearance, change: AppRequest, nowMs: Long): LauncherAppearance? {
        if (!current.allowChildCustomization) return null
        val next = when (change) {
            is Font -> current.copy(font = change.id)
            is Icons -> current.copy(iconStyle = change.style)
            is Theme -> current.copy(theme = change.id)
            is Wallpaper -> {
                if (change.ref is PhotoWallpaper && !current.allowCustomWallpaperPhoto) return null
                if (change.slot == WallpaperSlot.HOME) current.copy(homeWallpaper = change.ref) else current.copy(lockWallpaper = change.ref)
            }
            else -> current
        }
        return if (next == current) null else next.copy(updatedAt = maxOf(nowMs, current.updatedAt + 1L))
    }
}
