package app.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Stores [value] under [key], or removes the key when [value] is null. */
internal fun MutablePreferences.storeValue(
    key: Preferences.Key<String>,
    value: String?,
) {
    // Null removes the key instead of storing an empty string.
    if (value == null) remove(key) else set(key, value)
}
