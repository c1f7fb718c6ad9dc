/*
 * Serializes launcher appearance settings into one JSON string preference, with a pending-push
 * flag and an optional server timestamp. Each wallpaper is turned into a nested object by
 * encodeWallpaper, which tags it with a type field. saveSettingsSnapshot writes into a
 * MutablePreferences receiver, such as the one a DataStore edit supplies.
 */
package app.settings

import androidx.datastore.preferences.core.MutablePreferences
import app.blocking.GradientWallpaper
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame
import app.settings.PreferenceKeys.APPEARANCE_JSON_KEY
import app.settings.PreferenceKeys.APPEARANCE_PENDING_PUSH_KEY
import app.settings.PreferenceKeys.APPEARANCE_SERVER_STAMP_KEY
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Stores the appearance settings as JSON, sets or clears the pending-push flag, and records the
 * server timestamp when one is given.
 */
internal fun MutablePreferences.saveSettingsSnapshot(
    settings: LauncherAppearance,
    pendingPush: Boolean,
    updatedAt: Long?,
) {
    // Enums are written by name, so renaming a constant changes the stored string.
    val payload = JsonObject().apply {
        addProperty("theme", settings.theme.name)
        addProperty("font", settings.font.name)
        add("homeWallpaper", encodeWallpaper(settings.homeWallpaper))
        add("lockWallpaper", encodeWallpaper(settings.lockWallpaper))
        addProperty("iconStyle", settings.iconStyle.name)
        addProperty("allowChildCustomization", settings.allowChildCustomization)
        addProperty("allowCustomWallpaperPhoto", settings.allowCustomWallpaperPhoto)
        // This is the settings' own timestamp; the updatedAt parameter is stored separately.
        addProperty("updatedAt", settings.updatedAt)
    }
    set(APPEARANCE_JSON_KEY, payload.toString())
    if (pendingPush) {
        set(APPEARANCE_PENDING_PUSH_KEY, "1")
    } else {
        // When not pending, the flag is removed rather than stored as a false value.
        remove(APPEARANCE_PENDING_PUSH_KEY)
    }
    // A null updatedAt keeps any earlier stamp: saving with 42 stores "42", and a later save with
    // null leaves "42" in place.
    if (updatedAt != null) {
        set(APPEARANCE_SERVER_STAMP_KEY, updatedAt.toString())
    }
}

/** The JSON form of a wallpaper, read back by BitmapDecoder.readWallpaper. */
internal fun encodeWallpaper(frame: WallpaperFrame): JsonElement =
    JsonObject().apply {
        when (frame) {
            is GradientWallpaper -> {
                addProperty("type", "gradient")
                addProperty("theme", frame.theme.name)
                addProperty("index", frame.index)
            }
            is PhotoWallpaper -> {
                addProperty("type", "photo")
                // Only the path is stored; the image itself is not embedded.
                addProperty("path", frame.path)
            }
        }
    }
