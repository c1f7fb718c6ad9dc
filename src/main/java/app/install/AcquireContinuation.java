/*
 * Holds the suspended state of SupervisorLock.acquire: the result delivered on the last resume, a
 * step label, and lock, saved values and key kept across suspension, with lock as the object
 * resumed into.
 */
package app.install;

import app.blocking.LockState;
import java.io.Serializable;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AcquireContinuation extends ContinuationImpl {
   public Object result;
   public Object savedPayload;
   public Serializable savedKey;
   public int label;
   public LockState savedState;
   public Object savedTarget;
   public Object savedValue;
   public SupervisorLock savedLock;
   public final SupervisorLock lock;

   public AcquireContinuation(SupervisorLock lock, ContinuationImpl continuation) {
      super(continuation);
      this.lock = lock;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags the frame as resumed and leaves the step index in the lower bits;
      // acquire is then re-entered with null and this frame.
      this.label |= Integer.MIN_VALUE;
      return this.lock.acquire(null, this);
   }
}
