/*
 * A suspending block of three arguments that returns its first argument, a Boolean, unchanged; the
 * second is ignored and the third is the continuation.
 */
package app.install;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class BooleanFlowMapper extends SuspendLambda implements Function3<Object, Object, Object, Object> {
   public boolean value;

   public BooleanFlowMapper(int arity, Continuation continuation) {
      super(arity, continuation);
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      // Unboxing throws if p1 is null, and the cast throws if p1 is not a Boolean.
      boolean flag = (Boolean)p1;
      Continuation continuation = (Continuation)p3;
      // A new instance per call keeps the captured flag from being shared between invocations.
      BooleanFlowMapper mapper = new BooleanFlowMapper(3, continuation);
      mapper.value = flag;
      return mapper.invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      return this.value;
   }
}
