/*
 * Resumes SupervisorLockController.applyDebugPolicy after a suspension, storing the delivered
 * result and re-entering that method with this frame.
 */
package app.install;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for applyDebugPolicy; savedController survives suspension.
 */
public final class ApplyDebugPolicyContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public SupervisorLockController savedController;
   public final SupervisorLockController controller;

   public ApplyDebugPolicyContinuation(SupervisorLockController controller, ContinuationImpl continuation) {
      super(continuation);
      this.controller = controller;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks the frame as resumed; the step index stays in the lower bits.
      this.label |= Integer.MIN_VALUE;
      return this.controller.applyDebugPolicy(this);
   }
}
