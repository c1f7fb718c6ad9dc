/*
 * Resumes SupervisorLock.persist after a suspension, carrying a lock state and the lock between
 * steps.
 */
package app.install;

import app.blocking.LockState;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PersistContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public LockState savedState;
   public SupervisorLock savedLock;
   public final SupervisorLock lock;

   public PersistContinuation(SupervisorLock lock, ContinuationImpl continuation) {
      super(continuation);
      this.lock = lock;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume; persist is re-entered with null and this frame.
      this.label |= Integer.MIN_VALUE;
      return this.lock.persist(null, this);
   }
}
