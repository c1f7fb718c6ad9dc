/*
 * Resumes SupervisorLock.tryUnlock after a suspension, carrying a name, a flag and the lock
 * between steps.
 */
package app.install;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TryUnlockContinuation extends ContinuationImpl {
   public boolean flag;
   public Object result;
   public int label;
   public String name;
   public SupervisorLock savedLock;
   public final SupervisorLock lock;

   public TryUnlockContinuation(SupervisorLock lock, ContinuationImpl continuation) {
      super(continuation);
      this.lock = lock;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume; tryUnlock is re-entered with null and this frame.
      this.label |= Integer.MIN_VALUE;
      return this.lock.tryUnlock(null, this);
   }
}
