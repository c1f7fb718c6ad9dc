/*
 * Persists an unlock-until instant as ISO-8601 text under UNLOCK_UNTIL_KEY, then mirrors it into
 * the screen view model's state and emits an event.
 */
package app.ui

import app.install.ScreenViewModel
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import java.time.Instant

class TimestampSaver(
    private val prefs: WallpaperRepository,
    private val store: ScreenViewModel,
) {
    suspend fun saveTimestamp(until: Instant) {
        prefs.writeKey(PreferenceKeys.UNLOCK_UNTIL_KEY, until.toString())
        store.unlockUntil.value = until
        store.emitEvent()
    }
}
