/*
 * Applies a transform gesture's pan and zoom to shared Compose state for content drawn with
 * center-crop fill in a container. Zoom is kept between 1x and 4x of the fill scale, and each
 * offset is clamped so the content never uncovers the container. The fill scale uses the same
 * formula as the bounds updater, so offsets clamped here keep that crop's edges within 0..1 before
 * its own clamps act.
 */
package app.ui;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.unit.IntSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.ranges.RangesKt;

public final class PanZoomGesture implements Function4 {
    public final float contentHeight;
    public final MutableState containerSize;
    public final MutableFloatState scale;
    public final MutableFloatState offsetX;
    public final MutableFloatState offsetY;
    public final float contentWidth;

    public PanZoomGesture(float contentWidth, float contentHeight, MutableState containerSize, MutableFloatState scale, MutableFloatState offsetX, MutableFloatState offsetY) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.containerSize = containerSize;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final Object invoke(Object centroid, Object pan, Object zoom, Object rotation) {
        // The centroid and rotation are ignored, so zoom always acts about the content's center.
        Offset panOffset = (Offset) pan;
        float zoomChange = (Float) zoom;
        MutableState containerSize = this.containerSize;
        float width = ComposeValues.widthOf(containerSize);
        float height = ComposeValues.heightOf(containerSize);
        // Before the container is measured there is nothing to fit, so the whole gesture is
        // dropped, zoom included.
        if (width <= 0.0f || height <= 0.0f) {
            return Unit.INSTANCE;
        }
        MutableFloatState scale = this.scale;
        // Scale is updated first so the offset limits below use the new zoom. Example: scale 3.5
        // with a zoom change of 1.5 gives 5.25, which is clamped to 4.
        scale.setFloatValue(RangesKt.coerceIn(scale.getFloatValue() * zoomChange, 1.0f, 4.0f));
        float currentScale = scale.getFloatValue();
        float currentOffsetX = this.offsetX.getFloatValue();
        float newOffsetX = ComposeValues.xOf(panOffset) + currentOffsetX;
        MutableFloatState offsetY = this.offsetY;
        float currentOffsetY = offsetY.getFloatValue();
        float newOffsetY = ComposeValues.yOf(panOffset) + currentOffsetY;
        float contentWidth = this.contentWidth;
        float contentHeight = this.contentHeight;
        float fitScale = Math.max(width / contentWidth, height / contentHeight) * currentScale;
        // The content may move at most by half of its overhang on each side.
        float maxOffsetX = RangesKt.coerceAtLeast(((contentWidth * fitScale) - width) / 2.0f, 0.0f);
        float maxOffsetY = RangesKt.coerceAtLeast(((contentHeight * fitScale) - height) / 2.0f, 0.0f);
        // Example: container 1080x1920, content 1000x1000 and scale 1 give a fitScale of 1.92, so
        // maxOffsetX = (1920 - 1080) / 2 = 420 and maxOffsetY = 0. Only horizontal panning is
        // possible until the zoom grows.
        this.offsetX.setFloatValue(RangesKt.coerceIn(newOffsetX, -maxOffsetX, maxOffsetX));
        offsetY.setFloatValue(RangesKt.coerceIn(newOffsetY, -maxOffsetY, maxOffsetY));
        return Unit.INSTANCE;
    }
}
