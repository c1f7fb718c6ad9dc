/*
 * Declares the process-wide preferences DataStore and a key for recording a reset time.
 */
package app.settings

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

internal val Context.dataStore by preferencesDataStore(
    name = "guardian_prefs_v2",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() }
)

internal val prefsResetAtKey = stringPreferencesKey("prefs_reset_at")
