/*
 * Saved frame for WallpaperApplier.applyFromSource; three generic slots and one appearance slot
 * keep its locals across a suspension.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.blocking.LauncherAppearance;

public final class LoadContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public LauncherAppearance L$3;
    public Object result;
    public int label;
    public final WallpaperApplier self;

    public LoadContinuation(WallpaperApplier wallpaperApplier, ContinuationImpl continuation) {
        super(continuation);
        this.self = wallpaperApplier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks re-entry with this frame, so the null argument is not what the
        // resumed call works from.
        this.label |= Integer.MIN_VALUE;
        return this.self.applyFromSource(null, this);
    }
}
