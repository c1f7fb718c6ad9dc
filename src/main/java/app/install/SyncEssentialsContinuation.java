/*
 * Resumes Coordinator.syncEssentials after a suspension, carrying the coordinator and a set
 * between steps.
 */
package app.install;

import java.util.Set;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncEssentialsContinuation extends ContinuationImpl {
   public Object extra;
   public Object result;
   public int label;
   public Coordinator savedCoordinator;
   public Set savedSet;
   public final Coordinator coordinator;

   public SyncEssentialsContinuation(Coordinator coordinator, ContinuationImpl continuation) {
      super(continuation);
      this.coordinator = coordinator;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume while the lower bits keep the step index.
      this.label |= Integer.MIN_VALUE;
      return this.coordinator.syncEssentials(this);
   }
}
