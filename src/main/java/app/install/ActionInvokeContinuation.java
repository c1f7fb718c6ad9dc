/*
 * A suspending block of one argument that runs the lock's afterRelease callback and completes with
 * Unit.
 */
package app.install;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Takes no arguments beyond its continuation; each run calls lock.afterRelease once.
 */
public final class ActionInvokeContinuation extends SuspendLambda implements Function1<Object, Object> {
   public final SupervisorLock lock;

   public ActionInvokeContinuation(SupervisorLock lock, Continuation continuation) {
      super(1, continuation);
      this.lock = lock;
   }

   @Override
   public final Continuation create(Continuation completion) {
      return new ActionInvokeContinuation(this.lock, completion);
   }

   @Override
   public final Object invoke(Object p1) {
      // Each call builds a fresh instance bound to the given continuation, so repeated runs share
      // no state.
      ActionInvokeContinuation continuation = (ActionInvokeContinuation)this.create((Continuation)p1);
      Unit unit = Unit.INSTANCE;
      // The value from invokeSuspend is dropped and Unit returned directly, so this block never
      // signals suspension to its caller.
      continuation.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // A failed result is rethrown here, so the callback does not run.
      ResultKt.throwOnFailure(result);
      this.lock.afterRelease.invoke();
      return Unit.INSTANCE;
   }
}
