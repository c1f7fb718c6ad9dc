/*
 * Saved frame for DispatchingCollector.emit that keeps the value it resumes with and the resume
 * label, and on resumption calls emit again with this frame.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.blocking2.DispatchingCollector;

public final class EmitContinuation2 extends ContinuationImpl {
    public Object value;
    public int label;
    public final DispatchingCollector collector;

    public EmitContinuation2(DispatchingCollector dispatchingCollector, Continuation continuation) {
        super(continuation);
        this.collector = dispatchingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit on label marks this as a resume, so only this continuation carries state
        // into emit.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
