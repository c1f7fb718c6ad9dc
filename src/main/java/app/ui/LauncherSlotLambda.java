/*
 * Three composable bodies chosen by variant, each holding two captured objects whose types depend
 * on the variant. Variant 0 provides the icon loader and launcher appearance as composition locals
 * and composes HomeActivityLambda variant 0 inside them. Variant 1 draws a text button with the
 * captured click action and colors. Any other variant shows the manual block activity's code entry
 * or its message, depending on a boolean State. Every branch uses the same skip check and optional
 * trace pairing.
 */
package app.ui;

import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.blocking.LauncherAppearance;
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity;
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class LauncherSlotLambda implements Function2 {
    /**
     * The caller chooses the variant, and first and second must match it: activity and appearance
     * for 0, click action and ButtonColors for 1, a ManualBlockActivity and a Boolean State
     * otherwise.
     */
    public final int variant;
    public final Object first;
    public final Object second;

    public LauncherSlotLambda(int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Unit unit = Unit.INSTANCE;
        Object first = this.first;
        Object second = this.second;
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    int changed = ((Number) o1).intValue();
                    // Low two bits of changed equal to 2, with a composer that allows skipping,
                    // mean unchanged inputs, so the previous output is kept.
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1927354466, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.HomeActivity.Content.<anonymous> (HomeActivity.kt:86)");
                        }
                        // Both locals are provided in one call, so everything composed inside
                        // reads the loader and the appearance from the same scope.
                        ProvidedValue[] values = new ProvidedValue[2];
                        ProvidableCompositionLocal resourcesLocal = HomeLocals.LocalLauncherResources;
                        HomeActivity activity = (HomeActivity) first;
                        // The activity's icon loader is read through getValue each time this block
                        // runs.
                        values[0] = resourcesLocal.provides((IconLoader) activity.iconLoader.getValue());
                        values[1] = HomeLocals.LocalLauncherAppearance.provides((LauncherAppearance) second);
                        // rememberComposableLambda keeps one HomeActivityLambda under key
                        // 1333984350, so the inner content is not recreated on every pass.
                        CompositionLocalKt.CompositionLocalProvider(values,
                                (Function2) ComposableLambdaKt.rememberComposableLambda(1333984350, true, new HomeActivityLambda(activity, 0),
                                composer, 54), composer, ProvidedValue.$stable | 0x30);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return unit;
                }
            case 1:
                {
                    Composer composer = (Composer) o;
                    int changed = ((Number) o1).intValue();
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1291426170, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.AppRequestDialog.<anonymous> (HomeInstallUi.kt:51)");
                        }
                        // The button label is a shared composable from HomeInstallUiSingletons
                        // rather than one built here.
                        ComposableLambda label = HomeInstallUiSingletons.buttonLabel;
                        // Only the click action, the colors and the label are supplied; the other
                        // parameters are null or false and the two trailing integers are passed as
                        // they are.
                        ButtonKt.TextButton((Function0) first, null, false, null, (ButtonColors) second, null, null, null, null, (Function3) label,
                                composer, 805306368, 494);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return unit;
                }
            default:
                {
                    Composer composer = (Composer) o;
                    int changed = ((Number) o1).intValue();
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1457942206, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.ManualBlockActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (ManualBlockActivity.kt:67)");
                        }
                        // Reading the State inside this block makes it recompose when the flag
                        // changes.
                        boolean booleanValue = (Boolean) ((State) second).getValue();
                        ManualBlockActivity activity = (ManualBlockActivity) first;
                        if (booleanValue) {
                            // The two branches use different group keys so Compose swaps one
                            // content for the other when the flag flips; the single
                            // endReplaceGroup below closes whichever group was opened.
                            composer.startReplaceGroup(-1049519786);
                            activity.codeEntryContent(composer, 0);
                        } else {
                            composer.startReplaceGroup(-1049519244);
                            activity.messageContent(composer, 0);
                        }
                        composer.endReplaceGroup();
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return unit;
                }
        }
    }
}
