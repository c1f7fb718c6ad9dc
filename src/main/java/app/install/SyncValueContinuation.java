/*
 * Resumes the static SyncValueKt.syncValue after a suspension; there is no receiver object, only
 * this frame.
 */
package app.install;

import app.settings.SyncValueKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for syncValue; name and value survive suspension.
 */
public final class SyncValueContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public String name;
   public String value;

   public SyncValueContinuation(Continuation continuation) {
      super(continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume; syncValue gets null for all three arguments and this frame.
      this.label |= Integer.MIN_VALUE;
      return SyncValueKt.syncValue(null, null, null, this);
   }
}
