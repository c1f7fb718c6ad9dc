/*
 * Lets Java code call the Compose back handler as a plain static method.
 */
package app.compose.effects;

import androidx.activity.compose.BackHandlerKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The back-press effect as ComposableContentLambda restarts it: androidx.activity.compose.BackHandler.
 */
public final class ComposeEffects {
    private ComposeEffects() {
    }

    public static void callbackEffect(boolean enabled, Function0<Unit> onBack, Composer composer, int changed, int defaults) {
        // The composer, changed and defaults arguments are Compose's call-site bookkeeping and are
        // forwarded unchanged.
        BackHandlerKt.BackHandler(enabled, onBack, composer, changed, defaults);
    }
}
