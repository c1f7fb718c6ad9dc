/*
 * Saved frame for WallpaperApplier.applyAppearance, with five reference slots plus one boolean and
 * one long slot for its locals.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public boolean Z$0;
    public long J$0;
    public Object result;
    public int label;
    public final WallpaperApplier this$0;

    public StateContinuation(WallpaperApplier wallpaperApplier, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = wallpaperApplier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so both null arguments are passed only alongside this saved
        // frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.applyAppearance(null, null, this);
    }
}
