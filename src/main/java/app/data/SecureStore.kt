package app.data

import androidx.datastore.preferences.core.Preferences
import app.settings.WallpaperRepository

/** One persisted lockout state under [key] of [backend]. */
class SecureStore(val backend: WallpaperRepository, val key: Preferences.Key<String>) {
    /** Writes the encoded lockout state; null removes it. */
    suspend fun writeLockout(encoded: String?) = backend.writeKey(key, encoded)
}
