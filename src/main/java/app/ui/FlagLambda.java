/*
 * Composable restart block for three UI pieces chosen by variant: 0 is the app request dialog, 1
 * the personalize bar and any other value a font row. The first constructor always yields variant
 * 1, while the second lets the caller pick, so target must match the variant or invoke throws
 * ClassCastException. Each branch sets bit 0 on changed and forwards flag and action unchanged.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.blocking.FontOption;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FlagLambda implements Function2 {
    public final int variant;
    public final Function0 action;
    /**
     * Typed Object because its real type depends on variant.
     */
    public final Object target;
    public final boolean flag;
    /**
     * The original call's Compose change mask; bit 0 is set on it before it is passed on.
     */
    public final int changed;

    /**
     * Always variant 1, and target must be a Function0 action.
     */
    public FlagLambda(Function0 action, Function0 target, boolean flag, int changed) {
        this.variant = 1;
        this.action = action;
        this.target = target;
        this.flag = flag;
        this.changed = changed;
    }

    /**
     * The caller supplies the variant, so target must match it: a Function1 for 0, a Function0 for 1,
     * a FontOption otherwise.
     */
    public FlagLambda(Object target, boolean flag, Function0 action, int changed, int variant) {
        this.variant = variant;
        this.target = target;
        this.flag = flag;
        this.action = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The composer is cast once before the switch, and the second invoke argument is never
        // read.
        int variant = this.variant;
        Composer composer = (Composer) obj;
        switch (variant) {
            case 0:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    // AppRequestDialog takes target as its Function1 first and action after the
                    // flag.
                    HomeInstallUiKt.AppRequestDialog((Function1) this.target, this.flag, this.action, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    // PersonalizeBar takes action first and target second, both as Function0.
                    PersonalizeScreenKtKt.PersonalizeBar(this.action, (Function0) this.target, this.flag, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    // Any variant other than 0 or 1, for example 2, lands here and needs a
                    // FontOption target.
                    PersonalizeSections.fontRow((FontOption) this.target, this.flag, this.action, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
