package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for the host, not the app: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class,
 * which SDK 35's android-all does not hold, so without it WallpaperManager cannot be initialised here.
 * Only the member the shadow calls.
 */
public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
