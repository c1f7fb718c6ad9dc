/*
 * Builds the supervisor lock activity's content in two layers, picked by kind. Any kind other than
 * 0 is the outer layer: it collects the lock store's settings flow as state, starting from the
 * default appearance, and wraps the inner layer in the themed container. Kind 0 is that inner
 * layer and only draws the activity's lock content. Both layers share one activity. The outer
 * layer creates the inner one through a remembered composable lambda with the inner layer's key,
 * so recomposition reuses it.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.blocking.LauncherAppearance;
import app.uikit.GuardianThemeKt;
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity;
import jalrezo.PackageHelpers;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public final class LockActivityLambda implements Function2 {
    public final SupervisorLockActivity activity;
    public final int kind;

    public LockActivityLambda(SupervisorLockActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        SupervisorLockActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) p1;
                int changed = ((Number) p2).intValue();
                // Work is skipped only when the low two bits of changed equal 2 and the composer
                // allows skipping.
                if ((changed & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(652734267, changed, -1, "br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity.onCreate.<anonymous>.<anonymous> (SupervisorLockActivity.kt:70)");
                    }
                    // Passes 0 as changed, so the activity's composable decides for itself whether
                    // to skip.
                    activity.lockContent(composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer2 = (Composer) p1;
                int changed2 = ((Number) p2).intValue();
                // Same skip rule as the inner layer: only low bits equal to 2 together with a
                // skipping composer bypass the theme.
                if ((changed2 & 3) != 2 || !composer2.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1010338225, changed2, -1, "br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity.onCreate.<anonymous> (SupervisorLockActivity.kt:69)");
                    }
                    SupervisorLockStore lockViewModel = activity.getLockViewModel();
                    Flow settings = lockViewModel.settings;
                    LauncherAppearance defaultAppearance = LauncherAppearance.DEFAULT;
                    // Each settings emission recomposes this layer with a new appearance, and the
                    // default appearance is used until the first emission. The key 652734267
                    // matches the trace key of kind 0, and remembering the lambda keeps the same
                    // inner instance across recompositions.
                    GuardianThemeKt.GuardianTheme((LauncherAppearance) androidx.compose.runtime.SnapshotStateKt.collectAsState(settings, defaultAppearance, null, composer2, 0, 4).getValue(), (Function2) ComposableLambdaKt.rememberComposableLambda(652734267, true, new LockActivityLambda(activity, 0), composer2, 54), composer2, 48);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
        }
    }
}
