/*
 * Keeps the locals of TimestampSaver.saveTimestamp, the saver and a timestamp, across suspensions.
 * On resume it stores the result and sets the sign bit of label so saveTimestamp reuses this
 * frame, then calls it again.
 */
package app.ui;

import java.time.Instant;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestContinuation extends ContinuationImpl {
    public final TimestampSaver outer;
    public Instant timestamp;
    public Object result;
    public TimestampSaver saver;
    public int label;

    public RequestContinuation(TimestampSaver outer, Continuation completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.saveTimestamp(null, this);
    }
}
