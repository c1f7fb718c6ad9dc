package br.com.brasalix.kidsguardian.feature.monitoring;

import java.util.Map;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecordUsageContinuation extends ContinuationImpl {
    public UsageLedger ledger;
    public Object key;
    public Map values;
    public Object result;
    public int label;
    public final UsageLedger owner;

    public RecordUsageContinuation(UsageLedger owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Resumes recordUsage. Key and values were saved here before suspending, so the null
        // arguments only fill the signature.
        this.label |= Integer.MIN_VALUE;
        return this.owner.recordUsage(null, null, this);
    }
}
