/*
 * Saves the state of a suspended DeviceBaseline.applyBaseline call. On resume it stores the
 * result, sets the sign bit of label and re-enters applyBaseline, which continues from this
 * object.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RepositoryContinuation extends ContinuationImpl {
    public DeviceBaseline baseline;
    public Object result;
    public int label;
    public final DeviceBaseline owner;

    public RepositoryContinuation(DeviceBaseline $this, ContinuationImpl continuation) {
        super(continuation);
        this.owner = $this;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.applyBaseline(this);
    }
}
