/*
 * Saved frame for WallpaperApplier.clearRemovedScreens that keeps the applier and an Iterator
 * position, so iteration can continue after a suspension.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {
    public WallpaperApplier this_clearRemovedScreens;
    public Iterator cursor;
    public Object value;
    public int label;
    public final WallpaperApplier self;

    public IteratorContinuation(WallpaperApplier wallpaperApplier, ContinuationImpl continuation) {
        super(continuation);
        this.self = wallpaperApplier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit marks re-entry, and the null arguments leave the saved cursor and receiver
        // in charge.
        this.label |= Integer.MIN_VALUE;
        return this.self.clearRemovedScreens(null, null, this);
    }
}
