package app.ui;

import app.blocking2.DispatchingCollector;

/**
 * Saved state for DispatchingCollector.emit when it suspends.
 */
public final class EmitContinuation2 extends E1.c_2 {
    public Object value;
    public int label;
    public final DispatchingCollector collector;

    public EmitContinuation2(DispatchingCollector dispatchingCollector, C1.d_2 continuation) {
        super(continuation);
        this.collector = dispatchingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Sign bit marks resumption, and the null value is a placeholder for the saved state.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
