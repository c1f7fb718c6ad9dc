/*
 * Composable restart block with two variants fixed by the constructor used: variant 0 redraws the
 * home popup dialog and variant 1 redraws a guardian button. The shared fields target, action,
 * flag and extra are cast back to the types each constructor took, so variant and field contents
 * must stay in step. invoke takes the Composer as its first argument and ignores the second.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.uikit.GuardianButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda2 implements Function2 {
    /**
     * Only the constructors set this: 0 for the popup and 1 for the button.
     */
    public final int variant;
    public final Object target;
    public final Function0 action;
    public final boolean flag;
    public final Object extra;
    /**
     * changed and defaults are the original call's Compose masks; they are forwarded unchanged,
     * except that bit 0 is set on changed.
     */
    public final int changed;
    public final int defaults;

    /**
     * Variant 0: extra must be a Function1 callback for the popup.
     */
    public ComposeLambda2(HomePopup target, Function0 action, boolean flag, Function1 extra, int changed, int defaults) {
        this.variant = 0;
        this.target = target;
        this.action = action;
        this.flag = flag;
        this.extra = extra;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * In variant 1, target is the button text and extra its Modifier.
     */
    public ComposeLambda2(String target, Function0 action, Modifier extra, boolean flag, int changed, int defaults) {
        this.variant = 1;
        this.target = target;
        this.action = action;
        this.extra = extra;
        this.flag = flag;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                {
                    Composer composer = (Composer) obj;
                    // ORing 1 into changed before updateChangedFlags marks the call as forced, so
                    // the popup is recomposed rather than skipped.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    HomeInstallUiKt.HomePopupDialog((HomePopup) this.target, this.action, this.flag, (Function1) this.extra, composer, updateChangedFlags, this.defaults);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // The button branch applies the same bit-0 handling; only the callee and the
                    // casts differ.
                    Composer composer = (Composer) obj;
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    GuardianButton.showGuardianButton((String) this.target, this.action, (Modifier) this.extra, this.flag, composer, updateChangedFlags, this.defaults);
                    return Unit.INSTANCE;
                }
        }
    }
}
