package app.ui;

import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;

import app.blocking.IconTheme;
import app.imaging.BitmapDecoder;

/**
 * Suspend block that decodes a slot's image at a given pixel size and wraps the result as a
 * Compose ImageBitmap.
 */
public final class BitmapLoadLambda extends E1.j_2 implements L1.e_2 {
    public final IconTheme wallpaperSlot;
    public final int sizePx;

    public BitmapLoadLambda(IconTheme wallpaperSlot, int sizePx, C1.d_2 continuation) {
        super(2, continuation);
        this.wallpaperSlot = wallpaperSlot;
        this.sizePx = sizePx;
    }

    @Override
    public final C1.d_2 create(Object obj, C1.d_2 continuation) {
        return new BitmapLoadLambda(this.wallpaperSlot, this.sizePx, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BitmapLoadLambda) create((V1.z_2) obj, (C1.d_2) obj2)).invokeSuspend(y1.p_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        n2.l_2.t(obj);
        // Decoding runs inside the suspend body, so it happens on whatever context launches this
        // block.
        return AndroidImageBitmap_androidKt.asImageBitmap(BitmapDecoder.decode(this.wallpaperSlot, this.sizePx, 108, 192));
    }
}
