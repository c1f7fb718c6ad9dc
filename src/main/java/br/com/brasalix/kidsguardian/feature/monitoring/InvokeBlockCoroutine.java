/*
 * Suspend lambda that ignores its receiver and returns whatever the captured Function0 returns, so
 * a plain block can run where a suspend function with a receiver is expected.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class InvokeBlockCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 block;

    public InvokeBlockCoroutine(Function0 block, Continuation continuation) {
        super(2, continuation);
        this.block = block;
    }

    @Override
    public final Continuation create(Object $this$safeInvoke, Continuation<?> $completion) {
        return new InvokeBlockCoroutine(block, $completion);
    }

    @Override
    public final Object invoke(Object $this$safeInvoke, Object $completion) {
        return ((InvokeBlockCoroutine) create($this$safeInvoke, (Continuation<?>) $completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // A failed resume value is rethrown first. The block then runs without suspending, and its
        // exceptions propagate.
        ResultKt.throwOnFailure($result);
        return block.invoke();
    }
}
