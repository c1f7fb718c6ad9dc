package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart lambda that re-invokes MaintenanceScreen with its captured arguments.
 */
public final class MaintenanceScreenUpdater implements Function2 {

    public final GuardianViewModel viewModel;
    public final boolean enabled;
    public final Function0 onAction1;
    public final Function0 onAction2;
    public final Function0 onAction3;
    public final int changed;

    public MaintenanceScreenUpdater(GuardianViewModel viewModel, boolean enabled, Function0 onAction1, Function0 onAction2, Function0 onAction3, int changed) {
        this.viewModel = viewModel;
        this.enabled = enabled;
        this.onAction1 = onAction1;
        this.onAction2 = onAction2;
        this.onAction3 = onAction3;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The three callbacks are positional and share the type Function0. Swapping them compiles
        // but changes behaviour.
        MaintenanceScreenKt.MaintenanceScreen(this.viewModel, this.enabled, this.onAction1, this.onAction2, this.onAction3, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
