/*
 * Holds the state of a suspended DeviceBaseline.collectExcusedSet call. On resume it stores the
 * result, marks label with the sign bit and calls collectExcusedSet again, which then continues
 * from this object.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectExcusedSetContinuation extends ContinuationImpl {
    public DeviceBaseline baseline;
    public Object result;
    public int label;
    public final DeviceBaseline owner;

    public CollectExcusedSetContinuation(DeviceBaseline owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collectExcusedSet(this);
    }
}
