/*
 * An LruCache of bitmaps whose maxSize is a byte budget, because each entry weighs its byteCount.
 */
package app.ui

import android.graphics.Bitmap
import android.util.LruCache

internal class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    override fun sizeOf(
        key: String,
        value: Bitmap,
    ): Int = value.byteCount
}
