/*
 * Four-argument suspend lambdas that do nothing; the fourth argument is the continuation, the
 * first three are ignored, and each call finishes at once with Unit.
 */
package app.blocking2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

/** Lambdas suspensas de quatro argumentos sem efeito; {@code mode} escolhe a variante. */
public final class MonitorCallback extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
   /**
    * Selects the variant: 0 keeps mode 0, and every other value runs the default branch, whose
    * copies are built with mode 1.
    */
   public final int mode;

   public MonitorCallback(int arity, int mode, Continuation completion) {
      super(arity, completion);
      this.mode = mode;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
      switch (mode) {
         case 0 -> {
            Continuation completion = (Continuation) p4;
            // Each call builds a fresh instance bound to the caller's continuation, so one object
            // is not reused across calls; arity is fixed at 4 here whatever the constructor
            // received.
            MonitorCallback callback = new MonitorCallback(4, 0, completion);
            Unit unit = Unit.INSTANCE;
            callback.invokeSuspend(unit);
            return unit;
         }
         default -> {
            Continuation completion = (Continuation) p4;
            MonitorCallback callback = new MonitorCallback(4, 1, completion);
            Unit unit = Unit.INSTANCE;
            callback.invokeSuspend(unit);
            return unit;
         }
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Unit unit = Unit.INSTANCE;
      switch (mode) {
         case 0 -> {
            ResultKt.throwOnFailure(result);
            return unit;
         }
         default -> {
            ResultKt.throwOnFailure(result);
            return unit;
         }
      }
   }
}
