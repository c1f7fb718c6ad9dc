/*
 * Exposes the repository's lockStateFlow as lockState, reading the reference once at construction.
 */
package app.install

import app.settings.WallpaperRepository
import app.blocking.LockState
import kotlinx.coroutines.flow.Flow

class PrefsBinding(
    val store: WallpaperRepository,
) {
    /** The stored supervisor lock record. */
    val lockState: Flow<LockState> = store.lockStateFlow
}
