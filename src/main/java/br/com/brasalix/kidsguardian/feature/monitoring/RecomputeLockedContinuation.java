package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecomputeLockedContinuation extends ContinuationImpl {
    public Object lockOwner;
    public Mutex lock;
    public Object result;
    public int label;
    public final UsageMonitor owner;

    public RecomputeLockedContinuation(UsageMonitor $this__recomputeLocked, Continuation continuation) {
        super(continuation);
        this.owner = $this__recomputeLocked;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // recomputeLocked is static. The sign bit makes it resume with the lock and owner stored
        // here.
        this.label |= Integer.MIN_VALUE;
        return UsageMonitor.recomputeLocked(this.owner, this);
    }
}
