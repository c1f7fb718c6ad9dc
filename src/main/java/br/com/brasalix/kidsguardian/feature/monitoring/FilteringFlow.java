package br.com.brasalix.kidsguardian.feature.monitoring;

import app.ui.FlowMapper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects the inner flow through a TransformingCollector chosen by mode: 0 uses variant 1, and
 * any other mode uses variant 2.
 */
public final class FilteringFlow implements Flow {
    public final int mode;
    public final FlowMapper innerFlow;

    public FilteringFlow(FlowMapper innerFlow, int classId) {
        this.mode = classId;
        this.innerFlow = innerFlow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        switch (mode) {
            case 0:
                TransformingCollector uiTransformer = new TransformingCollector(flowCollector, 1);
                Object baseCollect = this.innerFlow.collect(uiTransformer, continuation);
                // COROUTINE_SUSPENDED must be passed back unchanged so the caller suspends. Any
                // other result means collection finished, reported as Unit.
                return baseCollect == CoroutineSingletons.COROUTINE_SUSPENDED ? baseCollect : Unit.INSTANCE;
            default:
                TransformingCollector inputMapper = new TransformingCollector(flowCollector, 2);
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Object uiUpdate = this.innerFlow.collect(inputMapper, continuation);
                if (uiUpdate == coroutineSingletons) {
                    return uiUpdate;
                }
                return Unit.INSTANCE;
        }
    }
}
