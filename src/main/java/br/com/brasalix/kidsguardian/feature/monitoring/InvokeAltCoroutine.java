/*
 * Suspend lambda with one ignored receiver that runs a captured Function0 and returns its value as
 * the coroutine result.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class InvokeAltCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 block;

    public InvokeAltCoroutine(Function0 block, Continuation continuation) {
        super(2, continuation);
        this.block = block;
    }

    @Override
    public final Continuation create(Object $this$invoke, Continuation<?> completion) {
        return new InvokeAltCoroutine(this.block, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke creates a fresh copy bound to the completion and runs the body at once, without
        // suspending. Any exception thrown by the block propagates to the caller.
        return ((InvokeAltCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        return this.block.invoke();
    }
}
