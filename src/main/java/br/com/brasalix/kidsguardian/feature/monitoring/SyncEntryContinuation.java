/*
 * Holds the gateway, current key, value and index of a suspended DeviceBaseline.applyBaseline
 * call, so that on resume applyBaseline continues with the same entry. The sign bit in label marks
 * that resume.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.guardian.policy.DpmGateway;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncEntryContinuation extends ContinuationImpl {
    public DpmGateway gateway;
    public String key;
    public String value;
    public int index;
    public Object result;
    public int label;
    public final DeviceBaseline repository;

    public SyncEntryContinuation(DeviceBaseline repository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.applyBaseline(this);
    }
}
