/*
 * Turns the current zoom and pan of content shown in a container into the visible crop rectangle
 * and passes it to a callback. On each call it reads the container size, zoom and offsets from
 * Compose state, so calling it after any of them changes reports fresh bounds. Its fill scale uses
 * the same formula as the pan and zoom gesture, so both agree on what is visible.
 */
package app.ui;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.IntSize;

import app.wallpaper.render.CropStrategy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class BoundsUpdater implements Function0 {
    public final float contentHeight;
    public final MutableState containerSize;
    public final MutableFloatState offsetX;
    public final MutableFloatState offsetY;
    public final Function1 onBoundsChanged;
    public final float contentWidth;
    public final MutableFloatState zoom;

    public BoundsUpdater(Function1 onBoundsChanged, float contentWidth, float contentHeight, MutableState containerSize, MutableFloatState zoom, MutableFloatState offsetX, MutableFloatState offsetY) {
        this.onBoundsChanged = onBoundsChanged;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.containerSize = containerSize;
        this.zoom = zoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final Object invoke() {
        MutableState containerSize = this.containerSize;
        // Nothing is reported until the container has been measured with a nonzero size. This also
        // keeps the divisions below from running on zero.
        if (ComposeValues.widthOf(containerSize) > 0 && ComposeValues.heightOf(containerSize) > 0) {
            float width = ComposeValues.widthOf(containerSize);
            float height = ComposeValues.heightOf(containerSize);
            float zoomValue = this.zoom.getFloatValue();
            float offsetXValue = this.offsetX.getFloatValue();
            float offsetYValue = this.offsetY.getFloatValue();
            float contentWidth = this.contentWidth;
            float contentHeight = this.contentHeight;
            // The fill scale times zoom. The larger ratio makes the content cover the container on
            // both axes. Example: container 1080x1920, content 1000x1000 and zoom 1 give max(1.08,
            // 1.92) = 1.92, so the scaled content is 1920x1920.
            float scale = zoomValue * Math.max(width / contentWidth, height / contentHeight);
            float scaledWidth = contentWidth * scale;
            float scaledHeight = scale * contentHeight;
            // Visible region as fractions of the scaled content.
            float left = (scaledWidth / 2.0f - width / 2.0f - offsetXValue) / scaledWidth;
            float top = (scaledHeight / 2.0f - height / 2.0f - offsetYValue) / scaledHeight;
            // Right and bottom are left and top plus the visible share, and each edge is clamped
            // to 0..1. In the example with no offset, left = (960 - 540) / 1920 ≈ 0.219 and right
            // ≈ 0.219 + 0.5625 = 0.781, while top = 0 and bottom = 1. A positive offsetX lowers
            // left.
            this.onBoundsChanged.invoke(new CropStrategy(RangesKt.coerceIn(left, 0.0f, 1.0f), RangesKt.coerceIn(top, 0.0f, 1.0f), RangesKt.coerceIn((width / scaledWidth) + left, 0.0f, 1.0f), RangesKt.coerceIn((height / scaledHeight) + top, 0.0f, 1.0f)));
        }
        return Unit.INSTANCE;
    }
}
