package app.install

import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import kotlinx.coroutines.flow.first

/**
 * Reads and writes ISO-8601 instants kept in [WallpaperRepository].
 * Stored values that fail to parse are read as null.
 */
class InstantPrefsAccessor(
    val prefs: WallpaperRepository,
) {
    /** Returns the instant from [WallpaperRepository.unlockUntil], or null. */
    suspend fun readInstant(): java.time.Instant? =
        prefs.unlockUntil.first()
            ?.let { runCatching { java.time.Instant.parse(it) }.getOrNull() }

    /** Returns the instant from [WallpaperRepository.usbDebugUntil], or null. */
    suspend fun readStoredInstant(): java.time.Instant? =
        prefs.usbDebugUntil.first()
            ?.let { runCatching { java.time.Instant.parse(it) }.getOrNull() }

    /**
     * Writes [instant] under [PreferenceKeys.USB_DEBUG_UNTIL_KEY], or null when
     * [instant] is null.
     */
    suspend fun saveInstant(instant: java.time.Instant?) {
        // Instant.toString writes ISO-8601, which Instant.parse in the readers accepts. A null
        // instant is still written, as a null value.
        val raw = instant?.toString()
        prefs.writeKey(PreferenceKeys.USB_DEBUG_UNTIL_KEY, raw)
    }
}
