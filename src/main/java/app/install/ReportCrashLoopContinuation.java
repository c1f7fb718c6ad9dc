/*
 * Resumes SupervisorLockLauncher.reportCrashLoop after a suspension; it keeps only the delivered
 * result and the step label.
 */
package app.install;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReportCrashLoopContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final SupervisorLockLauncher launcher;

   public ReportCrashLoopContinuation(SupervisorLockLauncher launcher, Continuation continuation) {
      super(continuation);
      this.launcher = launcher;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags a resume, then reportCrashLoop is re-entered with this frame.
      this.label |= Integer.MIN_VALUE;
      return this.launcher.reportCrashLoop(this);
   }
}
