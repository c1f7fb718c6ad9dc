package app.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import app.wallpaper.render.WallpaperSlot

/** The image being cropped and the size of the screen it will fill. */
class CropSink(val image: Bitmap, val width: Int, val height: Int)

/** A picked photo waiting to be cropped for [slot]. */
data class CropSession(val slot: WallpaperSlot, val uri: Uri, val bitmap: Bitmap) {
    val sink: CropSink
        get() = Resources.getSystem().displayMetrics.let { CropSink(bitmap, it.widthPixels, it.heightPixels) }
}
