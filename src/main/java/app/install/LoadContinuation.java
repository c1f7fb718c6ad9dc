/*
 * Resumes InstallTracker.load after a suspension, storing the delivered result and re-entering
 * load with this frame.
 */
package app.install;

import java.time.Instant;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for load; savedInstant and savedTracker survive suspension.
 */
public final class LoadContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public Instant savedInstant;
   public InstallTracker savedTracker;
   public final InstallTracker tracker;

   public LoadContinuation(InstallTracker tracker, ContinuationImpl continuation) {
      super(continuation);
      this.tracker = tracker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume; load gets null for its first argument and this frame.
      this.label |= Integer.MIN_VALUE;
      return this.tracker.load(null, this);
   }
}
