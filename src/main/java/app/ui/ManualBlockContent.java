/*
 * Re-invokes one of the manual block activity's two composables for recomposition: kind 0 shows
 * the message content, and any other kind shows the code entry content.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ManualBlockContent implements Function2 {
    public final ManualBlockActivity activity;
    public final int changed;
    public final int kind;

    public ManualBlockContent(ManualBlockActivity activity, int changed, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        ManualBlockActivity manualBlockActivity = this.activity;
        int changed = this.changed;
        int kind = this.kind;
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                // OR-ing 1 into changed forces the content to recompose rather than skip. The
                // second parameter is unboxed and not used.
                manualBlockActivity.messageContent(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return unit;
            default:
                // Every nonzero kind reaches the code entry content, with the same forced changed
                // flags.
                manualBlockActivity.codeEntryContent(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return unit;
        }
    }
}
