/*
 * Resumes SupervisorLockLauncher.launchLockScreen after a suspension, storing the delivered result
 * and re-entering that method with this frame.
 */
package app.install;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for launchLockScreen; savedLauncher keeps the launcher across a suspension point.
 */
public final class LaunchLockScreenContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public SupervisorLockLauncher savedLauncher;
   public final SupervisorLockLauncher launcher;

   public LaunchLockScreenContinuation(SupervisorLockLauncher launcher, Continuation continuation) {
      super(continuation);
      this.launcher = launcher;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags a resume while the lower bits keep the step index.
      this.label |= Integer.MIN_VALUE;
      return this.launcher.launchLockScreen(this);
   }
}
