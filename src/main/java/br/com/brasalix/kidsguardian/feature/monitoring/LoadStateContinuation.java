package br.com.brasalix.kidsguardian.feature.monitoring;

import java.time.LocalDate;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadStateContinuation extends ContinuationImpl {
    public UsageLedger ledger;
    public LocalDate date;
    public Object result;
    public int label;
    public final UsageLedger owner;

    public LoadStateContinuation(UsageLedger owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // On resume, loadState takes the date from this object; the null date argument
        // only fills the signature.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadState(null, this);
    }
}
