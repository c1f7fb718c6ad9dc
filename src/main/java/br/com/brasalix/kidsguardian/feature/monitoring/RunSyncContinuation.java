package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RunSyncContinuation extends ContinuationImpl {
    public String text;
    public Object result;
    public int label;
    public final SocketSyncManager fetcher;

    public RunSyncContinuation(SocketSyncManager $fetcher, ContinuationImpl continuation) {
        super(continuation);
        this.fetcher = $fetcher;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // runSync is static and takes the manager first. The sign bit makes it resume from these
        // fields rather than use the null arguments.
        this.label |= Integer.MIN_VALUE;
        return SocketSyncManager.runSync(this.fetcher, null, null, this);
    }
}
