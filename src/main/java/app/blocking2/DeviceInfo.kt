package app.blocking2

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.provider.Settings
import app.wallpaper.render.CropStrategy
import app.wallpaper.render.DownsampleListener
import app.wallpaper.render.WallpaperSlot

/** Device facts read through [context]; [kind] is the role the DI graph created it for. */
class DeviceInfo(val context: Context, val kind: Int) {
    /** The system boot count, or -1 when it is unknown. */
    fun bootCount(): Int = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)

    /** Screen width and height in pixels. */
    fun screenSize(): Pair<Int, Int> = context.resources.displayMetrics.let { it.widthPixels to it.heightPixels }

    /** Decodes [uri] downsampled for a [width] x [height] target of its [crop] region. */
    fun decodeBitmap(uri: Uri, width: Int, height: Int, crop: CropStrategy?): Bitmap =
        ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(context.contentResolver, uri),
            DownsampleListener(this, width, height, crop ?: CropStrategy.FULL),
        )

    /** The WallpaperManager flag of [slot]. */
    fun toModeValue(slot: WallpaperSlot): Int = when (slot) {
        WallpaperSlot.HOME -> WallpaperManager.FLAG_SYSTEM
        WallpaperSlot.LOCK -> WallpaperManager.FLAG_LOCK
    }

    /** The largest power of two that keeps the cropped source at least the target size. */
    fun calculateInSampleSize(srcWidth: Int, srcHeight: Int, targetWidth: Int, targetHeight: Int, crop: CropStrategy): Int {
        val cropWidth = srcWidth * (crop.right - crop.left)
        val cropHeight = srcHeight * (crop.bottom - crop.top)
        var sample = 1
        while (cropWidth / (sample * 2) >= targetWidth && cropHeight / (sample * 2) >= targetHeight) sample *= 2
        return sample
    }
}
