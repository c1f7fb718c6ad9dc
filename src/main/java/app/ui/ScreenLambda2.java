package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.blocking.IconTheme;
import app.blocking.WallpaperFrame;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for wallpaperPicker. It replays the captured arguments unchanged whenever that
 * scope recomposes.
 */
public final class ScreenLambda2 implements Function2 {
    public final IconTheme wallpaperSlot;
    public final WallpaperFrame wallpaperView;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean isUpgrade;
    public final Function1 callback;
    public final Function0 action;
    public final int changed;

    public ScreenLambda2(IconTheme wallpaperSlot, WallpaperFrame wallpaperView, boolean firstFlag, boolean secondFlag, boolean isUpgrade, Function1 callback, Function0 action, int changed) {
        this.wallpaperSlot = wallpaperSlot;
        this.wallpaperView = wallpaperView;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.isUpgrade = isUpgrade;
        this.callback = callback;
        this.action = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Setting bit 0 of the change flags makes the replayed call recompose instead of skipping.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        PersonalizeSections.wallpaperPicker(this.wallpaperSlot, this.wallpaperView, this.firstFlag, this.secondFlag, this.isUpgrade, this.callback, this.action, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
