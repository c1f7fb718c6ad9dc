package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for recordInstall across suspension points; monitor and result are restored on
 * resume.
 */
public final class RecordInstallContinuation extends ContinuationImpl {
    public ViolationMonitor monitor;
    public Object result;
    public int label;
    public final ViolationMonitor owner;

    public RecordInstallContinuation(ViolationMonitor $owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = $owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks a resume, so recordInstall reads its state from this object and
        // ignores the null arguments.
        this.label |= Integer.MIN_VALUE;
        return this.owner.recordInstall(null, null, null, null, this);
    }
}
