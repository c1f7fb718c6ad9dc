package app.wallpaper.render

import kotlin.math.roundToInt

/** The screens a wallpaper can be set on. */
enum class WallpaperSlot { HOME, LOCK }

/** A crop in source pixels; [right] and [bottom] are exclusive. */
data class CropRect(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A crop as fractions (0..1) of the source's width and height. */
data class CropStrategy(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    /** The crop in pixels of a [width] x [height] source, at least one pixel on each axis. */
    fun cropRect(width: Int, height: Int): CropRect {
        val l = (left * width).roundToInt().coerceIn(0, width - 1)
        val t = (top * height).roundToInt().coerceIn(0, height - 1)
        return CropRect(l, t, (right * width).roundToInt().coerceIn(l + 1, width), (bottom * height).roundToInt().coerceIn(t + 1, height))
    }

    companion object {
        /** The whole source. */
        val FULL = CropStrategy(0f, 0f, 1f, 1f)
    }
}

enum class GradientKind { LINEAR, RADIAL }

/** A translucent circle over a gradient; position and radius are fractions of the width. */
data class WallpaperBubble(val x: Float, val y: Float, val radius: Float, val color: Int)
