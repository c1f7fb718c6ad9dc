package app.wallpaper

import android.content.Context
import app.blocking.WallpaperFrame
import app.blocking2.DeviceInfo
import app.wallpaper.render.WallpaperApplier
import app.wallpaper.render.WallpaperFileCleaner
import app.wallpaper.render.WallpaperSlot

/** Sets the launcher's wallpapers on the device and deletes the photo files no screen uses. */
class LauncherWallpaperRepository(context: Context) {
    internal val renderer = DeviceInfo(context, 0)

    /** Renders [frame] on every slot of [targets]; false when the system refused it. */
    suspend fun apply(targets: Set<WallpaperSlot>, frame: WallpaperFrame): Boolean = WallpaperApplier(targets, renderer, frame)

    suspend fun delete(frame: WallpaperFrame) = WallpaperFileCleaner(frame, renderer)
}
