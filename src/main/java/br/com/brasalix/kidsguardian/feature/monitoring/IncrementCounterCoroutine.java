/*
 * Suspend lambda that adds one to the counter state flow of a ScreenViewModel.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.install.ScreenViewModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class IncrementCounterCoroutine extends SuspendLambda implements Function1<Object, Object> {
    public final ScreenViewModel tracker;

    public IncrementCounterCoroutine(ScreenViewModel tracker, Continuation continuation) {
        super(1, continuation);
        this.tracker = tracker;
    }

    @Override
    public final Continuation create(Continuation<?> $completion) {
        return new IncrementCounterCoroutine(tracker, $completion);
    }

    @Override
    public final Object invoke(Object $completion) {
        // invoke builds a copy bound to the completion and runs it directly, since the body never
        // suspends.
        return ((IncrementCounterCoroutine) create((Continuation<?>) $completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        MutableStateFlow<Long> flow = tracker.counter;
        Long oldValue;
        // The compare-and-set retry loop makes the increment atomic. If another writer changes the
        // value between the read and the set, the read repeats, so no increment is lost; for
        // example, two racing callers starting from 5 end at 7.
        do {
            oldValue = flow.getValue();
        } while (!flow.compareAndSet(oldValue, oldValue + 1));
        return Unit.INSTANCE;
    }
}
