package app.ui

import android.graphics.Bitmap
import app.blocking.IconTheme
import app.graphics.BitmapDecoder

/** Small previews of the gradient wallpapers for the personalize picker. */
object WallpaperBitmaps {
    fun gradientThumbnail(theme: IconTheme, index: Int): Bitmap = BitmapDecoder.decode(theme, index, 108, 192)
}
