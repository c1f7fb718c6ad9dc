/*
 * Saved frame for GuardianViewModel.enforceOnComponent that keeps the view model and the component
 * across a suspension and re-enters that method when resumed.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.content.ComponentName;

public final class ComponentContinuation extends ContinuationImpl {
    public GuardianViewModel this_enforceOnComponent;
    public ComponentName component;
    public Object value;
    public int label;
    public final GuardianViewModel self;

    public ComponentContinuation(GuardianViewModel guardianViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.self = guardianViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // value keeps what the awaited step produced, so enforceOnComponent can read it after
        // re-entry.
        this.value = obj;
        // The sign bit marks re-entry with this existing frame.
        this.label |= Integer.MIN_VALUE;
        return this.self.enforceOnComponent(null, this);
    }
}
