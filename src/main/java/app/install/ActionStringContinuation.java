/*
 * A suspending block of one argument that passes the package name it captured to the lock's
 * beforeLock callback, then completes with Unit.
 */
package app.install;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Runs lock.beforeLock with the package name captured at construction.
 */
public final class ActionStringContinuation extends SuspendLambda implements Function1<Object, Object> {
   public final String packageName;
   public final SupervisorLock lock;

   public ActionStringContinuation(SupervisorLock lock, String packageName, Continuation continuation) {
      super(1, continuation);
      this.lock = lock;
      this.packageName = packageName;
   }

   @Override
   public final Continuation create(Continuation completion) {
      // The captured package name is carried into the new instance, so every run uses the name
      // given at construction.
      return new ActionStringContinuation(this.lock, this.packageName, completion);
   }

   @Override
   public final Object invoke(Object p1) {
      // A fresh instance per call keeps runs from sharing state.
      ActionStringContinuation continuation = (ActionStringContinuation)this.create((Continuation)p1);
      Unit unit = Unit.INSTANCE;
      // The result of invokeSuspend is discarded and Unit is returned, so callers never see a
      // suspension marker.
      continuation.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // A failed incoming result is rethrown before the callback runs.
      ResultKt.throwOnFailure(result);
      this.lock.beforeLock.invoke(this.packageName);
      return Unit.INSTANCE;
   }
}
