/*
 * Produces 96×96 app icons in one of two styles: the package's own icon, or a themed version drawn
 * on a palette-coloured circle. loadIcon builds a key from the package, its installed version code
 * and the appearance. It then tries the memory cache, then, for themed icons only, a PNG in
 * cacheDir, and renders only when both miss. Each rendered icon goes into the memory cache, and
 * themed ones are also written to disk. cacheDir, memoryCache and versionCodes are internal so the
 * prune job can empty or delete them.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.core.graphics.scale
import app.blocking.IconStyle
import app.blocking.LauncherAppearance
import app.uikit.paletteFor
import java.io.File
import java.util.concurrent.ConcurrentHashMap

// Loads app icons as bitmaps, either as-is or re-rendered for the launcher theme,
// cached in memory and (for themed icons) on disk.
internal class IconLoader(
    context: Context,
) {
    /**
     * Edge length in pixels of every bitmap this class renders or scales.
     */
    private val iconSize: Int = 96
    private val context = context.applicationContext
    internal val cacheDir = File(this.context.cacheDir, "icons")
    /**
     * A 4 MiB budget: a 96×96 ARGB_8888 icon takes 36,864 bytes, so about 113 icons fit before the
     * least recently used is evicted.
     */
    internal val memoryCache = BitmapLruCache(4 * 1024 * 1024)
    /**
     * Filled by loadIcon with the version code used in each package's key, and cleared by pruning.
     */
    internal val versionCodes = ConcurrentHashMap<String, Long>()

    fun loadIcon(
        packageName: String,
        appearance: LauncherAppearance,
    ): Bitmap? {
        val themed = appearance.iconStyle == IconStyle.TEMATICO
        // Read on every call, so an app update changes the key and older cached entries simply
        // stop matching; an unknown package gives 0.
        val versionCode = versionCode(packageName)
        versionCodes[packageName] = versionCode
        val key = buildCacheKey(packageName, versionCode, appearance)
        return memoryCache.get(key) ?: run {
            val renderedFile = File(cacheDir, "$key.png")
            // Original-style icons are never read from disk. A missing file or a failed or null
            // decode leaves fromFile null, so the icon is rendered again.
            val fromFile = if (themed && renderedFile.exists()) runCatching { BitmapFactory.decodeFile(renderedFile.path) }.getOrNull() else null
            if (fromFile != null) {
                memoryCache.put(key, fromFile)
                fromFile
            } else {
                // A package that cannot be found gets the system default activity icon instead of
                // failing.
                val drawable =
                    runCatching { context.packageManager.getApplicationIcon(packageName) }
                        .getOrElse { context.packageManager.defaultActivityIcon }
                val size = iconSize
                val bitmap =
                    if (themed) {
                        val palette = paletteFor(appearance.theme)
                        val raw = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                        val rawCanvas = Canvas(raw)
                        if (drawable is AdaptiveIconDrawable) {
                            // Where available, the monochrome layer is preferred over the
                            // foreground because it is a single-colour shape suited to tinting.
                            val monochrome = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) drawable.monochrome else null
                            // Adaptive layers are drawn enlarged so the visible area fills the bitmap
                            (monochrome ?: drawable.foreground)?.apply {
                                // With size 96, inset is 24, so bounds run from -24 to 120 (144
                                // px). The layer is drawn at 1.5× and only its central two-thirds
                                // lands on the canvas.
                                val inset = size / 4
                                setBounds(-inset, -inset, size + inset, size + inset)
                                draw(rawCanvas)
                            }
                        } else {
                            drawable.setBounds(0, 0, size, size)
                            drawable.draw(rawCanvas)
                        }
                        val pixels = IntArray(size * size)
                        raw.getPixels(pixels, 0, size, 0, 0, size, size)
                        // This is the share of the 9,216 pixels with nonzero alpha. For example,
                        // 4,608 such pixels gives 0.5, a silhouette; a fully covered canvas gives
                        // 1.0, the full-colour path.
                        val opaqueFraction = if (pixels.isEmpty()) 0.0 else pixels.count { it ushr 24 != 0 }.toDouble() / pixels.size
                        // Tint as a silhouette unless the icon is empty or almost fully opaque
                        val useMono = opaqueFraction > 0.0 && opaqueFraction <= 0.85
                        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                        val outCanvas = Canvas(output)
                        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                        // Background is read as packed 0xRRGGBB; any higher bits are dropped and
                        // Color.rgb makes the circle fully opaque.
                        bgPaint.color =
                            Color.rgb(
                                palette.background shr 16 and 0xFF,
                                palette.background shr 8 and 0xFF,
                                palette.background and 0xFF,
                            )
                        // The circle spans the whole bitmap, leaving only the corners transparent.
                        outCanvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)
                        if (useMono) {
                            // 96 × 0.20 truncates to 19, so raw is scaled into the 58 px box from
                            // 19 to 77. SRC_IN keeps raw's alpha and replaces every colour with
                            // the foreground.
                            val margin = (size * 0.20f).toInt()
                            val monoPaint =
                                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                    colorFilter =
                                        PorterDuffColorFilter(
                                            Color.rgb(
                                                palette.foreground shr 16 and 0xFF,
                                                palette.foreground shr 8 and 0xFF,
                                                palette.foreground and 0xFF,
                                            ),
                                            PorterDuff.Mode.SRC_IN,
                                        )
                                }
                            outCanvas.drawBitmap(raw, null, Rect(margin, margin, size - margin, size - margin), monoPaint)
                        } else {
                            // 96 × 0.12 truncates to 11, so the icon is drawn in its own colours
                            // from 11 to 85 over the circle.
                            val margin = (size * 0.12f).toInt()
                            drawable.setBounds(margin, margin, size - margin, size - margin)
                            drawable.draw(outCanvas)
                        }
                        // raw is only an intermediate for measuring and tinting, so its pixel
                        // memory is released once output is drawn.
                        raw.recycle()
                        output
                    } else if (drawable is BitmapDrawable) {
                        // A null bitmap throws here, and the exception propagates out of loadIcon.
                        val source = drawable.bitmap ?: throw IllegalArgumentException("bitmap is null")
                        if (size != source.width || size != source.height) {
                            // Scaling uses filtering; an already 96×96 source is returned and
                            // cached as the same bitmap object.
                            source.scale(size, size, true)
                        } else {
                            source
                        }
                    } else {
                        // The bounds are saved and restored after drawing so the drawable keeps
                        // the size it had before.
                        val oldBounds = drawable.bounds
                        val left = oldBounds.left
                        val top = oldBounds.top
                        val right = oldBounds.right
                        val bottom = oldBounds.bottom
                        val bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                        drawable.setBounds(0, 0, size, size)
                        drawable.draw(Canvas(bm))
                        drawable.setBounds(left, top, right, bottom)
                        bm
                    }
                memoryCache.put(key, bitmap)
                if (themed) {
                    // Write to a temporary file first so a partial write never replaces a cached icon
                    val temporaryFile = File(cacheDir, "${renderedFile.name}.tmp")
                    // mkdirs runs first because the icons directory may not exist yet. The quality
                    // value has no effect on lossless PNG. A write failure only removes the
                    // temporary file and still returns the bitmap.
                    runCatching {
                        cacheDir.mkdirs()
                        temporaryFile.outputStream().use { output -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, output) }
                        if (!temporaryFile.renameTo(renderedFile)) error("rename failed")
                    }.onFailure { temporaryFile.delete() }
                }
                bitmap
            }
        }
    }

    /**
     * For a package p at version 42 with theme name X, the themed key is p_42_r1_X and the
     * original one is p_42_ORIGINAL. The r1 segment is the renderer revision that pruning requires
     * to be 1.
     */
    private fun buildCacheKey(
        packageName: String,
        versionCode: Long,
        appearance: LauncherAppearance,
    ): String = if (appearance.iconStyle == IconStyle.TEMATICO) "${packageName}_${versionCode}_r1_${appearance.theme.name}" else "${packageName}_${versionCode}_ORIGINAL"

    /**
     * Uses the long version code on API 28 and later and the deprecated int version code before
     * that. Any failure, such as the package not being installed, yields 0.
     */
    fun versionCode(packageName: String): Long =
        runCatching {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        }.getOrDefault(0L)
}
