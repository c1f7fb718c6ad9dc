/*
 * Saved frame for WallpaperApplier.refreshWallpaper; the two L$ slots keep references across a
 * suspension and mask carries the resume state.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExecuteContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object value;
    public int mask;
    public final WallpaperApplier self;

    public ExecuteContinuation(WallpaperApplier wallpaperApplier, ContinuationImpl continuation) {
        super(continuation);
        this.self = wallpaperApplier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Here the flag field is named mask rather than label; its sign bit marks re-entry into
        // refreshWallpaper.
        this.mask |= Integer.MIN_VALUE;
        return this.self.refreshWallpaper(this);
    }
}
