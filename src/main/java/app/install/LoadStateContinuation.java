/*
 * Resumes SupervisorLock.loadState after a suspension, carrying an instant between steps.
 */
package app.install;

import java.time.Instant;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadStateContinuation extends ContinuationImpl {
   public Object extra;
   public Object result;
   public int label;
   public Instant savedInstant;
   public final SupervisorLock lock;

   public LoadStateContinuation(SupervisorLock lock, ContinuationImpl continuation) {
      super(continuation);
      this.lock = lock;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Re-entered with null and false in place of its arguments.
      return this.lock.loadState(null, false, this);
   }
}
