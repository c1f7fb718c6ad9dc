/*
 * Coroutine body that sets a Compose int state to 0 when run. It takes a coroutine scope as its
 * first argument.
 */
package app.ui;

import androidx.compose.runtime.MutableIntState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResetIndexAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MutableIntState state;

    public ResetIndexAction(MutableIntState state, Continuation continuation) {
        super(2, continuation);
        this.state = state;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each new run shares the same int state, so every launch resets the same index.
        return new ResetIndexAction(this.state, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ResetIndexAction) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if resumed with a failure. It never suspends, so it finishes in its first step.
        ResultKt.throwOnFailure(result);
        state.setIntValue(0);
        return Unit.INSTANCE;
    }
}
