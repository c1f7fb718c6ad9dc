package app.wallpaper.render

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import app.blocking.PhotoWallpaper
import app.blocking2.DeviceInfo
import logging.LogFormat
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

/**
 * Decodes [source], crops it with [cropStrategy] (or centre-crops it to the screen's aspect ratio),
 * scales it to the screen size and stores it as a JPEG in the app's `wallpapers` directory, named
 * after [slot]. Returns the stored photo wallpaper, or null when any step fails.
 */
internal suspend fun importPhoto(renderer: DeviceInfo, source: Uri, cropStrategy: CropStrategy?, slot: WallpaperSlot): PhotoWallpaper? {
    // Every bitmap created during the import; all of them are recycled once it ends.
    val transient = ArrayList<Bitmap>()
    return try {
        val (targetWidth, targetHeight) = renderer.screenSize()
        val bitmapRgba8888 = renderer.decodeBitmap(source, targetWidth, targetHeight, cropStrategy).also(transient::add)
        val crop = if (cropStrategy != null) {
            cropStrategy.cropRect(bitmapRgba8888.width, bitmapRgba8888.height)
        } else {
            // Centre crop with the screen's aspect ratio.
            val sourceW = bitmapRgba8888.width
            val sourceH = bitmapRgba8888.height
            // The larger ratio keeps the crop inside the source on both axes. For a 4000x3000
            // source and a 1080x2400 screen, scale = max(0.27, 0.8) = 0.8, so the crop is
            // 1350x3000 at left 1325, top 0.
            val scale = maxOf(targetWidth.toDouble() / sourceW, targetHeight.toDouble() / sourceH)
            // The clamp stops rounding from pushing the crop past the source or down to zero.
            val cropW = (targetWidth / scale).roundToInt().coerceIn(1, sourceW)
            val cropH = (targetHeight / scale).roundToInt().coerceIn(1, sourceH)
            val left = (sourceW - cropW) / 2
            val top = (sourceH - cropH) / 2
            CropRect(left, top, left + cropW, top + cropH)
        }
        val cropped = Bitmap.createBitmap(bitmapRgba8888, crop.left, crop.top, crop.right - crop.left, crop.bottom - crop.top)
            .also(transient::add)
        val result = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true).also(transient::add)
        val dir = File(renderer.context.filesDir, "wallpapers").apply { mkdirs() }
        // The timestamp gives each import a new file, so a file still referenced by an older URI
        // is not overwritten.
        val file = File(dir, "${slot.name.lowercase(Locale.ROOT)}_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { out -> result.compress(Bitmap.CompressFormat.JPEG, 90, out) }
        PhotoWallpaper(Uri.fromFile(file).toString())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("Guardian.Wallpaper", LogFormat.format("photo import failed"), e)
        null
    } catch (e: OutOfMemoryError) {
        Log.w("Guardian.Wallpaper", LogFormat.format("photo import ran out of memory"), e)
        null
    } finally {
        // distinct() is needed because createBitmap and createScaledBitmap can return their source
        // instance, which must not be recycled twice.
        transient.distinct().forEach(Bitmap::recycle)
    }
}
