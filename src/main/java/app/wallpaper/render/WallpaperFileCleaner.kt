package app.wallpaper.render

import android.net.Uri
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame
import app.blocking2.DeviceInfo
import java.io.File

/**
 * Deletes the file behind a photo wallpaper, but only when it lies directly in the app's own
 * `wallpapers` directory, so a URI pointing anywhere else is never deleted.
 */
internal suspend fun deleteWallpaperFile(frame: WallpaperFrame, renderer: DeviceInfo) {
    if (frame !is PhotoWallpaper) return
    // A URI without a path gives nothing to delete.
    val path = Uri.parse(frame.uriString).path ?: return
    val file = File(path)
    // The parent must be exactly the wallpapers directory; files in its subdirectories or
    // elsewhere are left alone.
    if (file.parentFile != File(renderer.context.filesDir, "wallpapers")) return
    file.delete()
}
