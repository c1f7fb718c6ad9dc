/*
 * Lets the user pan and pinch-zoom a session's image inside a frame shaped like the sink's
 * width-to-height ratio, then reports the visible part as a Rect in image pixels. Scale and
 * offsets live in Compose state tied to the session: the gesture handler clamps them, the Canvas
 * draws from them, and the Apply button maps them back to source coordinates. All three recompute
 * the same "cover" base scale from viewport and image size, so their formulas must stay identical
 * to agree. Back press and Cancel both call onCancel.
 */
package app.ui

import android.graphics.Rect
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Shared by clip and border so the white outline follows the exact clipped corners.
 */
private val cornerShape = RoundedCornerShape(16.dp)

/**
 * Screen for pan-and-zoom cropping of a photo to the aspect ratio of the session's target.
 * Shows a bordered viewport and reports the visible area on confirmation.
 */
@Composable
fun PhotoCropScreen(
    session: CropSession,
    onConfirm: (Rect) -> Unit,
    onCancel: () -> Unit,
) {
    // System back behaves exactly like the Cancel button.
    BackHandler(onBack = onCancel)

    val sink = session.sink

    // Source image, converted once per session.
    val imageBitmap = remember(session) { sink.image.asImageBitmap() }
    // Kept as Float so the scale divisions below do not truncate as integer division would.
    val imageWidth = imageBitmap.width.toFloat()
    val imageHeight = imageBitmap.height.toFloat()

    // Viewport (screen) size for the crop frame, measured after layout.
    var viewportSize by remember { mutableStateOf(IntSize.Zero) }

    // Pan-and-zoom state; scale starts at 1x and everything resets with the session.
    var scale by remember(session) { mutableFloatStateOf(1f) }
    // Offsets are viewport pixels added to the centred position; positive values move the image
    // right or down.
    var offsetX by remember(session) { mutableFloatStateOf(0f) }
    var offsetY by remember(session) { mutableFloatStateOf(0f) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Ajustar foto",
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = "Arraste para mover. Use dois dedos para aumentar ou diminuir.",
            color = Color.White.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )

        // Viewport: bordered area showing the final cropped aspect ratio.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The frame takes the sink's shape, e.g. a 400x300 sink gives ratio 1.333, so the
            // cropped area has the target's proportions.
            Canvas(
                modifier = Modifier
                    .aspectRatio(sink.width.toFloat() / sink.height)
                    .clip(cornerShape)
                    .border(2.dp, Color.White, cornerShape)
                    .onSizeChanged { viewportSize = it }
                    .semantics {
                        // Canvas has no text of its own, so this label is what screen readers
                        // announce.
                        contentDescription = "Área de recorte com gestos de zoom"
                    }
                    .pointerInput(session) {
                        // Zoom multiplies the running scale, floored at 1 so the image never
                        // shrinks below covering the frame. Offsets are re-clamped after every
                        // zoom, so zooming out pulls a pan back inside the new limits.
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale = (scale * zoom).coerceAtLeast(1f)
                            // Keep the panned image covering the frame.
                            val drawScale = max(
                                viewportSize.width / imageWidth,
                                viewportSize.height / imageHeight,
                            ) * scale
                            // Half the overhang on each axis. Example: viewport 300x300, image
                            // 600x400 gives base max(0.5, 0.75)=0.75, so the drawn size is 450x300
                            // and maxOffsetX=75, maxOffsetY=0. The image can slide ±75 px
                            // horizontally and not at all vertically.
                            val maxOffsetX = max(0f, (imageWidth * drawScale - viewportSize.width) / 2f)
                            val maxOffsetY = max(0f, (imageHeight * drawScale - viewportSize.height) / 2f)
                            // A symmetric range keeps both image edges outside the frame, so no
                            // background shows through.
                            offsetX = (offsetX + pan.x).coerceIn(-maxOffsetX, maxOffsetX)
                            offsetY = (offsetY + pan.y).coerceIn(-maxOffsetY, maxOffsetY)
                        }
                    },
            ) {
                // Cover the frame, then apply the user's zoom and pan around the centre.
                val drawScale = max(size.width / imageWidth, size.height / imageHeight) * scale
                // Drawn size in canvas pixels; at least the frame size on the covering axis.
                val drawnWidth = imageWidth * drawScale
                val drawnHeight = imageHeight * drawScale
                // Centres the drawn image, then shifts it by the pan. Rounding to whole pixels can
                // misplace it by up to half a pixel.
                drawImage(
                    image = imageBitmap,
                    dstOffset = IntOffset(
                        ((size.width - drawnWidth) / 2f + offsetX).roundToInt(),
                        ((size.height - drawnHeight) / 2f + offsetY).roundToInt(),
                    ),
                    dstSize = IntSize(drawnWidth.roundToInt(), drawnHeight.roundToInt()),
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(
                onClick = onCancel,
                colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
            ) {
                Text("Cancelar")
            }
            // Maps the frame back to source pixels. left is the drawn distance from the image's
            // left edge to the frame's left edge, and it is divided by drawScale. With the example
            // above and no pan: left=75 and top=0, giving Rect(100, 0, 500, 400).
            Button(
                onClick = {
                    // Visible frame mapped back into image pixel coordinates.
                    val drawScale = max(
                        viewportSize.width / imageWidth,
                        viewportSize.height / imageHeight,
                    ) * scale
                    val left = (imageWidth * drawScale - viewportSize.width) / 2f - offsetX
                    val top = (imageHeight * drawScale - viewportSize.height) / 2f - offsetY
                    onConfirm(
                        Rect(
                            (left / drawScale).roundToInt(),
                            (top / drawScale).roundToInt(),
                            ((left + viewportSize.width) / drawScale).roundToInt(),
                            ((top + viewportSize.height) / drawScale).roundToInt(),
                        )
                    )
                },
            ) {
                Text("Aplicar")
            }
        }
    }
}
