/*
 * Saves the lock owner and Mutex of a suspended UsageQueue.runLocked call, so that on resume
 * runLocked continues with the same lock and owner. The sign bit in label marks that resume.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public Object lockOwner;
    public Mutex lock;
    public Object result;
    public int label;
    public final UsageQueue repository;

    public FetchContinuation(UsageQueue $receiver, ContinuationImpl continuation) {
        super(continuation);
        this.repository = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.runLocked(null, this);
    }
}
