package app.install;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for refresh; savedCoordinator keeps the coordinator across suspension.
 */
public final class RefreshContinuation extends ContinuationImpl {
   public Object extra;
   public Object result;
   public int label;
   public Coordinator savedCoordinator;
   public final Coordinator coordinator;

   public RefreshContinuation(Coordinator coordinator, ContinuationImpl continuation) {
      super(continuation);
      this.coordinator = coordinator;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks this frame as being resumed rather than newly entered.
      this.label |= Integer.MIN_VALUE;
      return this.coordinator.refresh(this);
   }
}
