@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package preferences.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Wraps [transform] so that the preferences it returns are frozen against further changes */
fun freezingTransform(
  transform: suspend (Preferences) -> Preferences,
): suspend (Preferences) -> Preferences = { preferences ->
  val transformed = transform(preferences)
  (transformed as MutablePreferences).freeze()
  transformed
}
