package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.blocking.BlockMode;

/**
 * Restart body for three composables chosen by variant: 0 is the request dialog, 1 the personalize
 * bar, and anything else the font row.
 */
public final class FlagLambda implements L1.e_2 {
    public final int variant;
    public final L1.a_2 action;
    public final Object target;
    public final boolean flag;
    public final int changed;

    /**
     * Always variant 1, and target must be an L1.a_2 action.
     */
    public FlagLambda(L1.a_2 action, L1.a_2 target, boolean flag, int changed) {
        this.variant = 1;
        this.action = action;
        this.target = target;
        this.flag = flag;
        this.changed = changed;
    }

    /**
     * The caller supplies the variant, so target must match it: an L1.c_2 for 0, an L1.a_2 for 1,
     * a BlockMode otherwise.
     */
    public FlagLambda(Object target, boolean flag, L1.a_2 action, int changed, int variant) {
        this.variant = variant;
        this.target = target;
        this.flag = flag;
        this.action = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        Composer composer = (Composer) obj;
        switch (variant) {
            case 0:
                {
                    // Bit 0 forces the replayed call to recompose instead of skipping.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    HomeInstallUiKt.appRequestDialog((L1.c_2) this.target, this.flag, this.action, composer, updateChangedFlags);
                    return y1.p_2.a;
                }
            case 1:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    PersonalizeScreenKt.PersonalizeBar(this.action, (L1.a_2) this.target, this.flag, composer, updateChangedFlags);
                    return y1.p_2.a;
                }
            default:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    PersonalizeSections.fontRow((BlockMode) this.target, this.flag, this.action, composer, updateChangedFlags);
                    return y1.p_2.a;
                }
        }
    }
}
