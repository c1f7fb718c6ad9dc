/*
 * Holds the locals of a suspended ViolationMonitor.evaluateViolations run. These are the callback,
 * the date, and the event iterator with its current event and index, so the run can pick up at the
 * same event after resuming.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.blocking.UsageEvent;
import java.time.LocalDate;
import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class EvaluateViolationsContinuation extends ContinuationImpl {
    public ViolationMonitor monitor;
    public Function1 callback;
    public LocalDate date;
    public Iterator iterator;
    public UsageEvent event;
    public int index;
    public Object result;
    public int label;
    public final ViolationMonitor owner;

    public EvaluateViolationsContinuation(ViolationMonitor $owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = $owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells evaluateViolations to take its state from this object, so the two
        // null arguments are not used.
        this.label |= Integer.MIN_VALUE;
        return this.owner.evaluateViolations(null, null, this);
    }
}
