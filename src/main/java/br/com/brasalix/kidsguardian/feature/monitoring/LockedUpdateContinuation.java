/*
 * Saves the lock owner and Mutex of a suspended ViolationQueue.runLocked call. On resume it
 * records the result, sets the sign bit of label and calls runLocked again, which reads its state
 * from here.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LockedUpdateContinuation extends ContinuationImpl {
    public Object lockOwner;
    public Mutex lock;
    public Object result;
    public int label;
    public final ViolationQueue repository;

    public LockedUpdateContinuation(ViolationQueue $receiver, ContinuationImpl continuation) {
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
