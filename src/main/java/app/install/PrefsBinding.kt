package app.install

import app.settings.WallpaperRepository
import app.blocking.LockState
import kotlinx.coroutines.flow.Flow

class PrefsBinding(
    val store: WallpaperRepository,
) {
    /** The stored supervisor lock record. */
    val settings: Flow<LockState> = store.lockStateFlow
}
