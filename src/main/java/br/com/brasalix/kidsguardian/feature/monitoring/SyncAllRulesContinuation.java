package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for RulesSyncer.syncAllRules across suspension points. The resumed value lands
 * in outcome.
 */
public final class SyncAllRulesContinuation extends ContinuationImpl {
    public Object target;
    public Mutex mutex;
    public Object first;
    public Object second;
    public String text;
    public boolean flag;
    public Object outcome;
    public int label;
    public final RulesSyncer owner;

    public SyncAllRulesContinuation(RulesSyncer $receiver, Continuation continuation) {
        super(continuation);
        this.owner = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.outcome = $result;
        // The sign bit tells a resume apart from a first call of syncAllRules.
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncAllRules(this);
    }
}
