/*
 * Draws a photo wallpaper so that it covers the canvas, centred, then applies the user's zoom
 * factor and pan offsets, both read from mutable state on every draw.
 */
package app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Draws a photo wallpaper onto a [DrawScope], covering the canvas, then applying the user's
 * zoom and pan offsets.
 */
internal class ScaledImageDrawer(
    private val imageWidth: Float,
    private val imageHeight: Float,
    private val image: ImageBitmap,
    private val scaleState: MutableFloatState,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // The larger ratio makes the image cover both dimensions. For a 1080×1920 canvas and a
        // 1000×1000 image, this gives max(1.08, 1.92) = 1.92.
        val fitScale = max(scope.size.width / imageWidth, scope.size.height / imageHeight)
        val finalScale = scaleState.floatValue * fitScale
        val scaledW = imageWidth * finalScale
        val scaledH = imageHeight * finalScale
        // Centres the scaled image. In the example above, 1920×1920 gives baseX = (1080 − 1920) /
        // 2 = −420 and baseY = 0.
        val baseX = (scope.size.width - scaledW) / 2f
        val baseY = (scope.size.height - scaledH) / 2f
        scope.drawImage(
            image,
            dstOffset = IntOffset(
                (baseX + offsetXState.floatValue).roundToInt(),
                (baseY + offsetYState.floatValue).roundToInt(),
            ),
            dstSize = IntSize(scaledW.roundToInt(), scaledH.roundToInt()),
            filterQuality = FilterQuality.Medium,
        )
    }
}
