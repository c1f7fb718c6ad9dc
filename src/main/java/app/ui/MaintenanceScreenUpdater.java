/*
 * Re-invokes the maintenance screen with the view model, the strategy flag and the three callbacks
 * it captured, so Compose can recompose that screen.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MaintenanceScreenUpdater implements Function2 {

    public final GuardianViewModel viewModel;
    public final boolean showStrategy;
    public final Function0 onOpenStatus;
    public final Function0 onOpenSettings;
    public final Function0 onCheckUpdate;
    public final int changed;

    public MaintenanceScreenUpdater(GuardianViewModel viewModel, boolean showStrategy, Function0 onOpenStatus, Function0 onOpenSettings, Function0 onCheckUpdate, int changed) {
        this.viewModel = viewModel;
        this.showStrategy = showStrategy;
        this.onOpenStatus = onOpenStatus;
        this.onOpenSettings = onOpenSettings;
        this.onCheckUpdate = onCheckUpdate;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // OR-ing 1 into changed sets the force bit, so the screen recomposes rather than skipping.
        // The incoming int is only unboxed and otherwise ignored, and the captured changed value
        // is reused on every call.
        MaintenanceScreenKt.MaintenanceScreen(this.viewModel, this.showStrategy, this.onOpenStatus, this.onOpenSettings, this.onCheckUpdate, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
