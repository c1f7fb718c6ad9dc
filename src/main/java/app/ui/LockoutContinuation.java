/*
 * Keeps the locals of LockoutScheduler.attemptAndLock across suspensions. On resume it stores the
 * result and sets the sign bit of label so attemptAndLock reuses this frame instead of creating
 * one, then calls it again.
 */
package app.ui;

import java.time.Instant;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LockoutContinuation extends ContinuationImpl {
    public final LockoutScheduler outer;
    public Instant instant;
    public Object result;
    public Object value;
    public int label;

    public LockoutContinuation(LockoutScheduler outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.attemptAndLock(null, null, null, this);
    }
}
