/*
 * Turns a theme's palette into full-screen wallpaper bitmaps. spec maps any index onto one of four
 * gradient layouts. decode renders a layout by painting its gradient over the whole bitmap, then
 * drawing any half-transparent circles the layout lists on top.
 */
package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import app.blocking.IconTheme
import app.uikit.paletteFor
import app.wallpaper.render.GradientKind
import app.wallpaper.render.GradientSpec
import app.wallpaper.render.WallpaperBubble

/** Renders the gradient wallpapers: four per theme, built from the theme's palette. */
object BitmapDecoder {
    const val GRADIENTS_PER_THEME = 4

    /** Whether the supervisor lock screen is showing; set by SupervisorLockActivity while it lives. */
    @Volatile
    @JvmStatic
    var lockScreenActive = false

    fun spec(theme: IconTheme, index: Int): GradientSpec {
        val p = paletteFor(theme)
        // floorMod keeps negative indices in 0..3. For example, -2 gives 2, the radial layout,
        // where plain % would give -2 and fall to else.
        return when (Math.floorMod(index, GRADIENTS_PER_THEME)) {
            0 -> GradientSpec(GradientKind.LINEAR, listOf(p.primaryContainer, p.background), emptyList())
            1 -> GradientSpec(GradientKind.LINEAR, listOf(p.secondaryContainer, p.primaryContainer), emptyList())
            2 -> GradientSpec(GradientKind.RADIAL, listOf(p.primaryContainer, p.primary), emptyList())
            else -> GradientSpec(
                GradientKind.LINEAR,
                listOf(p.background, p.secondaryContainer),
                listOf(WallpaperBubble(0.2f, 0.25f, 0.18f, p.primaryContainer), WallpaperBubble(0.75f, 0.7f, 0.25f, p.secondaryContainer)),
            )
        }
    }

    @JvmStatic
    fun decode(theme: IconTheme, index: Int, width: Int, height: Int): Bitmap {
        val spec = spec(theme, index)
        // Forces full alpha so the background is always opaque, e.g. 0x00336699 becomes
        // 0xFF336699.
        val colors = spec.colors.map { it or 0xFF000000.toInt() }.toIntArray()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val w = width.toFloat()
        val h = height.toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = when (spec.kind) {
            GradientKind.LINEAR -> LinearGradient(0f, 0f, w, h, colors, null, Shader.TileMode.CLAMP)
            // The radius is the longer side over 1.5. For 1080x1920 that is 1280, beyond the
            // centre-to-corner distance of about 1101, so the gradient reaches every corner.
            GradientKind.RADIAL -> RadialGradient(w / 2, h / 2, maxOf(w, h) / 1.5f, colors, null, Shader.TileMode.CLAMP)
        }
        canvas.drawRect(0f, 0f, w, h, paint)
        val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        spec.bubbles.forEach {
            // Keeps the bubble's RGB and sets alpha to 0x80, about half opacity.
            bubblePaint.color = (it.color and 0xFFFFFF) or 0x80000000.toInt()
            // The radius scales by width only, so 0.18 on a 1080-wide bitmap is 194.4 px.
            canvas.drawCircle(it.x * w, it.y * h, it.radius * w, bubblePaint)
        }
        return bitmap
    }
}
