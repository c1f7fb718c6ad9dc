/*
 * Holds the suspended state of WallpaperApplier.applyToScreens so that call can continue where it
 * paused. The typed L$, Z$, J$ and I$ slots keep its locals, result receives the value it is
 * resumed with, and label records the resume point.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.blocking.LauncherAppearance;

public final class BoolContinuation extends ContinuationImpl {
    public WallpaperApplier L$0;
    public LauncherAppearance L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public Object L$5;
    public String L$6;
    public boolean Z$0;
    public long J$0;
    public int I$0;
    public Object result;
    public int label;
    public final WallpaperApplier self;

    public BoolContinuation(WallpaperApplier wallpaperApplier, ContinuationImpl continuation) {
        super(continuation);
        this.self = wallpaperApplier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks the call as a resume of this frame, which is why the other
        // two arguments can be null and false.
        this.label |= Integer.MIN_VALUE;
        return this.self.applyToScreens(null, false, this);
    }
}
