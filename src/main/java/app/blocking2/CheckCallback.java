/*
 * A six-argument suspend lambda that does nothing: invoke ignores the first five arguments, uses
 * the sixth as the continuation, runs a fresh copy once with Unit and returns Unit without
 * suspending.
 */
package app.blocking2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

/** Lambda suspensa de seis argumentos sem efeito. */
public final class CheckCallback extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
   public CheckCallback(Continuation completion) {
      super(6, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
      Continuation completion = (Continuation) p6;
      CheckCallback callback = new CheckCallback(completion);
      Unit unit = Unit.INSTANCE;
      callback.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows the exception if the resumption value is a failed result; for Unit it passes
      // straight through.
      ResultKt.throwOnFailure(result);
      return Unit.INSTANCE;
   }
}
