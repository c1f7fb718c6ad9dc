/*
 * Resumes SupervisorLock.checkUnlocked after a suspension, carrying the package name, an instant
 * and the lock between steps.
 */
package app.install;

import java.time.Instant;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckUnlockedContinuation extends ContinuationImpl {
   public Object extra;
   public String packageName;
   public Object result;
   public int label;
   public Instant savedInstant;
   public SupervisorLock savedLock;
   public final SupervisorLock lock;

   public CheckUnlockedContinuation(SupervisorLock lock, ContinuationImpl continuation) {
      super(continuation);
      this.lock = lock;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags a resume; checkUnlocked is re-entered with null and this frame.
      this.label |= Integer.MIN_VALUE;
      return this.lock.checkUnlocked(null, this);
   }
}
