/*
 * Saves the locals of LockoutGuard.loadState across suspension points. On resume it records the
 * result and sets the sign bit of label so loadState reuses this frame, then calls it again.
 */
package app.ui;

import java.time.Instant;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadStateContinuation extends ContinuationImpl {
    public Instant instant;
    public LockoutGuard guard;
    public final LockoutGuard outer;
    public int label;
    public Object result;

    public LoadStateContinuation(LockoutGuard outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.loadState(null, this);
    }
}
