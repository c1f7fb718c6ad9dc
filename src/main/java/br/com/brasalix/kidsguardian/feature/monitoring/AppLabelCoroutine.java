/*
 * Suspend lambda of four arguments that picks a display label from a package name, a raw name and
 * an optional label.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import guardian.auth.DeviceIdParser;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

public final class AppLabelCoroutine extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public String packageName;
    public String rawName;
    public String label;

    public AppLabelCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        // Each call builds a fresh instance, so the three string fields belong to that call alone.
        AppLabelCoroutine coroutine = new AppLabelCoroutine(4, (Continuation) p4);
        coroutine.packageName = (String) p1;
        coroutine.rawName = (String) p2;
        coroutine.label = (String) p3;

        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);

        String pkg = packageName;
        String name = rawName;
        String lbl = label;

        // Without both the package name and the raw name the result is null. Otherwise a non-null
        // label wins, and the raw name passed through DeviceIdParser.extractDeviceId is the
        // fallback.
        if (pkg != null && name != null) {
            return lbl != null ? lbl : DeviceIdParser.extractDeviceId(name);
        }

        return null;
    }
}
