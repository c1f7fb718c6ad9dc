package app.ui;

import android.content.ComponentName;

/**
 * Saved state for suspending inside enforceOnComponent, including the component being handled when
 * suspension occurred.
 */
public final class ComponentContinuation extends E1.c_2 {
    public GuardianViewModel this_enforceOnComponent;
    public ComponentName component;
    public Object value;
    public int label;
    public final GuardianViewModel self;

    public ComponentContinuation(GuardianViewModel guardianViewModel, E1.c_2 continuation) {
        super(continuation);
        this.self = guardianViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Sign bit marks resumption. The null component is a placeholder, and the saved field
        // carries the real one.
        this.label |= Integer.MIN_VALUE;
        return this.self.enforceOnComponent(null, this);
    }
}
