/*
 * Re-runs one of three captured composables for recomposition, picked by kind. Kind 0 shows the
 * code entry for a view model, 1 the supervisor lock content of an activity, and any other value
 * the update-required screen with a callback. The single payload is cast to the type each branch
 * needs, so kind and payload must agree or the cast throws.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.install2.AppUtils;
import app.permissions.UpdateRequiredScreenKt;
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda implements Function2 {
    public final int kind;
    public final Object payload;
    public final int changed;

    public ComposeLambda(Object payload, int changed, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        Object payload = this.payload;
        int changed = this.changed;
        int kind = this.kind;
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                // Bit 0 of changed forces the call to recompose instead of skipping. The second
                // parameter is unboxed but its value is not used.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                AppUtils.showCodeEntry((GuardianViewModel) payload, composer, updateChangedFlags);
                return unit;
            case 1:
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                ((SupervisorLockActivity) payload).lockContent(composer, updateChangedFlags2);
                return unit;
            default:
                // Every kind other than 0 and 1 falls through to here, so the payload must be a
                // Function0.
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                UpdateRequiredScreenKt.UpdateRequiredScreen((Function0) payload, composer, updateChangedFlags3);
                return unit;
        }
    }
}
