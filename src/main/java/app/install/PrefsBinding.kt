package app.install

import app.settings.WallpaperRepository
import app.ui.ActionCallbacks

class PrefsBinding(
    private val prefs: WallpaperRepository,
) {
    /**
     * Evaluated once at construction. Later reassignment of prefs.cachedRepo is not reflected
     * here.
     */
    val settings: ActionCallbacks = prefs.cachedRepo
}
