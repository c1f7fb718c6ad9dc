/*
 * Wraps a StateFlow so each collection passes through an intermediate collector chosen by kind
 * before reaching the downstream collector.
 */
package app.blocking2;

import kotlinx.coroutines.flow.StateFlow;

import br.com.brasalix.kidsguardian.feature.monitoring.TransformingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow que coleta {@code holder} através de um coletor intermediário: {@code kind} 0, 1 e 2 usam
 * DispatchingCollector nos modos 0, 4 e 6; os demais usam TransformingCollector.
 */
public final class TransformedFlow implements Flow {
   public final int kind;
   public final StateFlow holder;

   public TransformedFlow(StateFlow holder, int kind) {
      this.kind = kind;
      this.holder = holder;
   }

   @Override
   public final Object collect(FlowCollector flowCollector, Continuation continuation) {
      // Kind maps to a collector mode: 0 to 0, 1 to 4, 2 to 6; any other value, such as 3 or -1,
      // falls to TransformingCollector with mode 0.
      switch (kind) {
         case 0: {
            DispatchingCollector dispatching = new DispatchingCollector(flowCollector, 0);
            // A StateFlow collection never completes normally, so the result of holder.collect is
            // not inspected and the caller is always told the call suspended.
            this.holder.collect(dispatching, continuation);
            return CoroutineSingletons.COROUTINE_SUSPENDED;
         }

         case 1: {
            DispatchingCollector dispatching = new DispatchingCollector(flowCollector, 4);
            this.holder.collect(dispatching, continuation);
            return CoroutineSingletons.COROUTINE_SUSPENDED;
         }

         case 2: {
            DispatchingCollector dispatching = new DispatchingCollector(flowCollector, 6);
            this.holder.collect(dispatching, continuation);
            return CoroutineSingletons.COROUTINE_SUSPENDED;
         }
         default: {
            TransformingCollector transforming = new TransformingCollector(flowCollector, 0);
            this.holder.collect(transforming, continuation);
            return CoroutineSingletons.COROUTINE_SUSPENDED;
         }
      }
   }
}
