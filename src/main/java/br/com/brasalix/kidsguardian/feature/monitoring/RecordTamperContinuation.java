package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecordTamperContinuation extends ContinuationImpl {
    public ViolationMonitor monitor;
    public Object first;
    public Object second;
    public Object third;
    public Mutex mutex;
    public Object result;
    public int label;
    public final ViolationMonitor owner;

    public RecordTamperContinuation(ViolationMonitor $owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = $owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells recordTamper to resume from label and the stored fields, not start
        // fresh with the null argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.recordTamper(null, this);
    }
}
