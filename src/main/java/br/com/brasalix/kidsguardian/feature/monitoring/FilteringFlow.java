/*
 * Flow that wraps an inner FlowMapper and forwards its values to the downstream collector through
 * a TransformingCollector. The kind of that collector is chosen by mode: mode 0 selects kind 1,
 * and any other mode selects kind 2.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.ui.FlowMapper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FilteringFlow implements Flow {
    public final int mode;
    public final FlowMapper innerFlow;

    public FilteringFlow(FlowMapper innerFlow, int mode) {
        this.mode = mode;
        this.innerFlow = innerFlow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        switch (mode) {
            case 0:
                TransformingCollector instantCollector = new TransformingCollector(flowCollector, 1);
                Object instantResult = this.innerFlow.collect(instantCollector, continuation);
                // A suspended inner collect returns the COROUTINE_SUSPENDED marker, which must
                // pass through unchanged so that the caller suspends too. Any finished result
                // becomes Unit.
                return instantResult == CoroutineSingletons.COROUTINE_SUSPENDED ? instantResult : Unit.INSTANCE;
            default:
                TransformingCollector booleanCollector = new TransformingCollector(flowCollector, 2);
                Object booleanResult = this.innerFlow.collect(booleanCollector, continuation);
                if (booleanResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return booleanResult;
                }
                return Unit.INSTANCE;
        }
    }
}
