/*
 * Holds the arguments and change flags of one wallpaperPicker call so that Compose can run that
 * call again by itself. Compose calls invoke with the Composer as its first argument. invoke then
 * forwards the stored values to PersonalizeSections.wallpaperPicker. That is the JVM class name
 * the PersonalizeAdapters file sets with JvmName.
 */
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
public final class WallpaperPickerUpdater implements Function2 {
    public final IconTheme theme;
    public final WallpaperFrame selected;
    public final boolean showCustomPhotoOption;
    /**
     * Passed through unchanged. wallpaperPicker inverts it for WallpaperPicker, so false dims the
     * photo option.
     */
    public final boolean galleryAvailable;
    public final boolean enabled;
    public final Function1 onSelect;
    public final Function0 onPickPhotoClick;
    /**
     * The flags of the replayed call. invoke ORs 1 into a copy and never changes this stored
     * value.
     */
    public final int changed;

    public WallpaperPickerUpdater(IconTheme theme, WallpaperFrame selected, boolean showCustomPhotoOption, boolean galleryAvailable, boolean enabled, Function1 onSelect, Function0 onPickPhotoClick, int changed) {
        this.theme = theme;
        this.selected = selected;
        this.showCustomPhotoOption = showCustomPhotoOption;
        this.galleryAvailable = galleryAvailable;
        this.enabled = enabled;
        this.onSelect = onSelect;
        this.onPickPhotoClick = onPickPhotoClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument, the caller's flags, is not read. The stored changed value is used
        // instead.
        Composer composer = (Composer) obj;
        // Setting bit 0 of the change flags makes the replayed call recompose instead of skipping.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // The composer and the recomputed flags go last, after the seven replayed arguments.
        PersonalizeSections.wallpaperPicker(this.theme, this.selected, this.showCustomPhotoOption, this.galleryAvailable, this.enabled, this.onSelect, this.onPickPhotoClick, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
