/*
 * Resumes DispatchingCollector.emit after a suspension; it keeps only the delivered result and the
 * step label.
 */
package app.install;

import app.blocking2.DispatchingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final DispatchingCollector collector;

   public EmitContinuation(DispatchingCollector collector, Continuation continuation) {
      super(continuation);
      this.collector = collector;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume, and emit is re-entered with null for the value and this
      // frame.
      this.label |= Integer.MIN_VALUE;
      return this.collector.emit(null, this);
   }
}
