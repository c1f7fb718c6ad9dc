package app.ui;

/**
 * Saved state for DistinctLongFilter.emit when it suspends.
 */
public final class FlowContinuation extends E1.c_2 {
    public Object result;
    public int label;
    public final DistinctLongFilter source;

    public FlowContinuation(DistinctLongFilter distinctLongFilter, C1.d_2 continuation) {
        super(continuation);
        this.source = distinctLongFilter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks resumption. The null argument is a placeholder.
        this.label |= Integer.MIN_VALUE;
        return this.source.emit(null, this);
    }
}
