/*
 * Resumes InstallTracker.scanInstalls after a suspension, carrying sets, an instant, a value, a
 * flag and the tracker between steps.
 */
package app.install;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanInstallsContinuation extends ContinuationImpl {
   public boolean flag;
   public Object result;
   public int label;
   public Object savedAppSet;
   public Object savedInstalledSet;
   public Object savedInstant;
   public Object savedSet;
   public Object savedValue;
   public InstallTracker savedTracker;
   public final InstallTracker tracker;

   public ScanInstallsContinuation(InstallTracker tracker, ContinuationImpl continuation) {
      super(continuation);
      this.tracker = tracker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume; scanInstalls is re-entered with null and false in place of
      // its arguments and this frame.
      this.label |= Integer.MIN_VALUE;
      return this.tracker.scanInstalls(null, null, false, null, null, this);
   }
}
