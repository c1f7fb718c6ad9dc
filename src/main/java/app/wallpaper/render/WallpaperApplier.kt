/*
 * Turns a stored wallpaper frame into a bitmap and hands it to WallpaperManager for the chosen
 * slots. Refusals and errors are logged and answered with false instead of thrown, while
 * cancellation still propagates.
 */
package app.wallpaper.render

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import app.blocking.GradientWallpaper
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame
import app.blocking2.DeviceInfo
import app.graphics.BitmapDecoder
import logging.LogFormat
import java.util.concurrent.CancellationException

/**
 * Renders [source] at screen size and sets it as the wallpaper of every slot in [targets]. Returns
 * whether WallpaperManager accepted it; an empty [targets] set succeeds without doing anything.
 */
internal suspend fun applyWallpaper(targets: Set<WallpaperSlot>, renderer: DeviceInfo, source: WallpaperFrame): Boolean {
    if (targets.isEmpty()) return true
    // Declared outside the try so the finally block can recycle the bitmap even when setBitmap
    // throws.
    var decoded: Bitmap? = null
    return try {
        val (width, height) = renderer.screenSize()
        val frame = when (source) {
            is GradientWallpaper -> BitmapDecoder.decode(source.kind, source.intensity, width, height)
            is PhotoWallpaper -> BitmapFactory.decodeFile(Uri.parse(source.uriString).path)
                ?: throw IllegalStateException("photo wallpaper missing")
        }.also { decoded = it }
        // ORs each slot's mode value into one flag set, so a single setBitmap call covers all
        // targets; slots mapping to 1 and 2 give 3.
        val mode = targets.fold(0) { acc, slot -> acc or renderer.toModeValue(slot) }
        val id = WallpaperManager.getInstance(renderer.context).setBitmap(frame, null, false, mode)
        if (id == 0) Log.w("Guardian.Wallpaper", LogFormat.format("apply $targets refused by WallpaperManager"), null)
        id != 0
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("Guardian.Wallpaper", LogFormat.format("apply $targets failed"), e)
        false
    } catch (e: OutOfMemoryError) {
        Log.w("Guardian.Wallpaper", LogFormat.format("apply $targets ran out of memory"), e)
        false
    } finally {
        decoded?.recycle()
    }
}
