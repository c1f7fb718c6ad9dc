/*
 * Computes a list of suggested apps as a six-argument suspend block that never actually suspends.
 * invoke casts its arguments and copies the first five (usage map, installed list, device plan,
 * app descriptor, home UI state) into a fresh instance. It then runs invokeSuspend on that
 * instance, which reads the fields back and passes them to suggestApps together with the home UI's
 * app list. A throwable from that call is caught and turned into an empty list rather than an
 * exception.
 */
package app.ui;

import java.util.List;
import java.util.Map;

import app.blocking.AppDescriptor;
import app.blocking.DevicePlan;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

public final class AppsLoadContinuation extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    /**
     * These fields carry one call's inputs from invoke to invokeSuspend. Each invoke writes them
     * on a new instance, so the instance that receives invoke keeps its own fields unset.
     */
    public Map usage;
    public List installed;
    public DevicePlan plan;
    public AppDescriptor descriptor;
    public HomeUi homeUi;
    public final GuardianViewModel viewModel;

    public AppsLoadContinuation(GuardianViewModel guardianViewModel, Continuation continuation) {
        // Arity 6 covers the five data arguments plus the continuation.
        super(6, continuation);
        this.viewModel = guardianViewModel;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2, Object o3, Object o4, Object o5) {
        Map map = (Map) o;
        List list = (List) o1;
        DevicePlan devicePlan = (DevicePlan) o2;
        AppDescriptor appDescriptor = (AppDescriptor) o3;
        HomeUi homeUi = (HomeUi) o4;
        Continuation continuation = (Continuation) o5;
        // A new instance per call keeps repeated invocations from sharing field state.
        AppsLoadContinuation appsLoadContinuation = new AppsLoadContinuation(this.viewModel, continuation);
        appsLoadContinuation.usage = map;
        appsLoadContinuation.installed = list;
        appsLoadContinuation.plan = devicePlan;
        appsLoadContinuation.descriptor = appDescriptor;
        appsLoadContinuation.homeUi = homeUi;
        return appsLoadContinuation.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // invoke passes Unit, which is not a failure, so this returns normally on the direct path.
        ResultKt.throwOnFailure(obj);
        Map map = this.usage;
        List list = this.installed;
        DevicePlan devicePlan = this.plan;
        AppDescriptor appDescriptor = this.descriptor;
        HomeUi homeUi = this.homeUi;
        Object suggestions;
        try {
            // homeUi.getApps() is evaluated inside the try, so a failure there also ends in the
            // empty list.
            suggestions = AppSuggestionsKt.suggestApps(map, devicePlan, appDescriptor, homeUi.getApps(), list);
        } catch (Throwable failure) {
            // Wrapping the throwable as a Result failure lets the instanceof check below choose
            // the fallback.
            suggestions = ResultKt.createFailure(failure);
        }
        // A failed suggestion yields the empty fallback instead.
        return suggestions instanceof Result.Failure ? CollectionsKt.emptyList() : suggestions;
    }
}
