/*
 * Keeps the locals of LockoutGuard.tryAttempt, such as the code, a flag and an instant, across
 * suspensions. On resume it stores the result and sets the sign bit of label so tryAttempt reuses
 * this frame, then calls it again.
 */
package app.ui;

import java.time.Instant;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TryAttemptContinuation extends ContinuationImpl {
    public String code;
    public final LockoutGuard outer;
    public LockoutGuard guard;
    public Object value;
    public int label;
    public boolean flag;
    public Instant instant;
    public Object result;

    public TryAttemptContinuation(LockoutGuard outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.tryAttempt(null, null, null, this);
    }
}
