package preferences.util

import androidx.datastore.preferences.core.Preferences

/** Formats a preference entry as an indented `name = value` line; byte arrays list their elements */
val PreferenceEntryFormatter = { (key, value): Map.Entry<Preferences.Key<*>, Any?> ->
  val valueToString = if (value is ByteArray)
    value.joinToString(", ", "[", "]")
  else value.toString()

  "  ${key.name} = $valueToString"
}
