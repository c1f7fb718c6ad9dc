/*
 * Suspend block that takes a String and does nothing with it: it ignores the argument and
 * completes at once.
 */
package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StringContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public StringContinuation(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The string is not kept, so every instance created here behaves the same.
        return new StringContinuation(2, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((StringContinuation) create((String) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // It only rethrows a failure it is resumed with, and otherwise returns Unit right away.
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }
}
