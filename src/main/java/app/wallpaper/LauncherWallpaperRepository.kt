package app.wallpaper

import android.content.Context
import app.blocking.WallpaperFrame
import app.blocking2.DeviceInfo
import app.wallpaper.render.applyWallpaper
import app.wallpaper.render.deleteWallpaperFile
import app.wallpaper.render.WallpaperSlot

/** Sets the launcher's wallpapers on the device and deletes the photo files no screen uses. */
class LauncherWallpaperRepository(context: Context) {
    internal val renderer = DeviceInfo(context, 0)

    /** Renders [frame] on every slot of [targets]; false when the system refused it. */
    suspend fun apply(targets: Set<WallpaperSlot>, frame: WallpaperFrame): Boolean = applyWallpaper(targets, renderer, frame)

    suspend fun delete(frame: WallpaperFrame) = deleteWallpaperFile(frame, renderer)
}
