/*
 * Suspend lambda run with a CoroutineScope receiver. It starts two child jobs of the monitoring
 * service, a HeartbeatLoop and a TimeUpdateLoop, then returns Unit without waiting for either.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class MonitoringStartCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MonitoringService service;

    public MonitoringStartCoroutine(MonitoringService monitoringService, Continuation continuation) {
        super(2, continuation);
        this.service = monitoringService;
    }

    @Override
    public final Continuation create(Object receiver, Continuation<?> completion) {
        MonitoringStartCoroutine monitoringStartCoroutine = new MonitoringStartCoroutine(this.service, completion);
        // The receiver scope is kept in a field because invokeSuspend takes no argument other than
        // the resume value.
        monitoringStartCoroutine.scope = receiver;
        return monitoringStartCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MonitoringStartCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        // Both launches use the receiver scope, so the two loops run concurrently as its children
        // and are cancelled along with that scope. The default start schedules each of them right
        // away.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HeartbeatLoop(this.service, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TimeUpdateLoop(this.service, null));
        return Unit.INSTANCE;
    }
}
