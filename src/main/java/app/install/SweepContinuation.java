/*
 * Resumes SupervisorLock.sweep after a suspension, carrying the lock, an instant and a mutex
 * between steps.
 */
package app.install;

import java.time.Instant;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SweepContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public SupervisorLock savedLock;
   public Instant savedInstant;
   public kotlinx.coroutines.sync.Mutex savedOwner;
   public final SupervisorLock lock;

   public SweepContinuation(SupervisorLock lock, Continuation continuation) {
      super(continuation);
      this.lock = lock;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags a resume; sweep is re-entered with this frame.
      this.label |= Integer.MIN_VALUE;
      return this.lock.sweep(this);
   }
}
