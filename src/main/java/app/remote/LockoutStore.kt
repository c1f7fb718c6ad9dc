package app.remote

import androidx.datastore.preferences.core.stringPreferencesKey
import app.data.SecureStore
import app.settings.WallpaperRepository

/** The persisted lockout state of the code gate [name] ("lockout_<name>"). */
fun lockoutStore(prefs: WallpaperRepository, name: String) = SecureStore(prefs, stringPreferencesKey("lockout_$name"))
