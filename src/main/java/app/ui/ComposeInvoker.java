/*
 * Re-invokes one of two composables with captured arguments, chosen by kind: 0 for the home status
 * footer, and anything else for the code entry screen. The three generic slots are cast to each
 * target's parameter types, so the creator must fill them in the order that kind expects. The
 * composer and changed flags arrive as the two parameters.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import app.uikit.CodeEntryScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeInvoker implements Function2 {

    public final Object first;
    public final Object second;
    public final Object third;
    public final String text;
    public final int changed;
    public final int kind;

    public ComposeInvoker(String text, Object first, Object second, Object third, int changed, int kind) {
        this.kind = kind;
        this.text = text;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                // OR-ing 1 into changed sets the force bit so the footer recomposes instead of
                // skipping. The incoming int is unboxed and otherwise unused.
                HomeScreen.StatusFooter(this.text, (UpdateState) this.first, (Function0) this.second, (Modifier) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) p1;
                ((Integer) p2).intValue();
                // Any kind other than 0 lands here, and first, second and third must then be a
                // String, a String and a List.
                CodeEntryScreen.showCodeEntryScreen(this.text, (String) this.first, (String) this.second, (List) this.third, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
