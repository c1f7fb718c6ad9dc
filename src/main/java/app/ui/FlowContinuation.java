/*
 * Saved frame for DistinctLongFilter.emit that holds the value it resumes with and the resume
 * label.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DistinctLongFilter source;

    public FlowContinuation(DistinctLongFilter distinctLongFilter, Continuation continuation) {
        super(continuation);
        this.source = distinctLongFilter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // result must be stored before re-entry so that emit can read what the suspension
        // produced.
        this.result = obj;
        // Sign bit marks resumption. The 0 argument is a placeholder.
        this.label |= Integer.MIN_VALUE;
        return this.source.emit(0L, this);
    }
}
