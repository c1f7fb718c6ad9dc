/*
 * Resumes InstantPrefsAccessor.readStoredInstant after a suspension, storing the delivered result
 * and re-entering that method with this frame.
 */
package app.install;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for readStoredInstant; savedAccessor keeps the accessor across suspension.
 */
public final class ReadStoredInstantContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public InstantPrefsAccessor savedAccessor;
   public final InstantPrefsAccessor accessor;

   public ReadStoredInstantContinuation(InstantPrefsAccessor accessor, ContinuationImpl continuation) {
      super(continuation);
      this.accessor = accessor;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks the frame as resumed; the step index stays in the lower bits.
      this.label |= Integer.MIN_VALUE;
      return this.accessor.readStoredInstant(this);
   }
}
