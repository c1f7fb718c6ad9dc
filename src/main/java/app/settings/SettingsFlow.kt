/*
 * Turns a stream of Preferences snapshots into app values for a downstream collector, with kind
 * picking what is read. Kind 0 takes the managed-hidden JSON entry and forwards whatever the
 * repository parses from it. Every other kind decodes the appearance JSON into a
 * LauncherAppearance. That branch reads the repository's cached appearance to build fallbacks,
 * then writes its result back to the cache before emitting, so each snapshot is decoded against
 * the previous snapshot's result.
 */
package app.settings

import androidx.datastore.preferences.core.Preferences
import app.blocking.FontOption
import app.blocking.IconTheme
import app.blocking.LauncherAppearance
import app.blocking.ThemeStyle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import json.BitmapDecoder
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only kind 0 selects the hidden-set branch; any other value, negative ones included, takes the
 * appearance branch.
 */
internal class SettingsFlow(
    private val downstream: FlowCollector<Any>,
    private val store: WallpaperRepository,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // A value that is not Preferences throws here and is not caught.
                val snapshot = value as Preferences
                // The raw value is null when the key is absent, and it is passed to parseStringSet
                // unchanged.
                val raw = snapshot[PreferenceKeys.MANAGED_HIDDEN_JSON_KEY]
                downstream.emit(store.parseStringSet(raw))
            }
            else -> {
                val snapshot = value as Preferences
                val raw = snapshot[PreferenceKeys.APPEARANCE_JSON_KEY]
                val cached = store.cachedAppearance
                // The fallback is the default with just the two permission flags taken from the
                // cache. For example, if the cached allowChildCustomization is true and the JSON
                // lacks that key, the result keeps true.
                val fallback = if (cached == null) {
                    LauncherAppearance.DEFAULT
                } else {
                    LauncherAppearance.DEFAULT.copy(
                        allowChildCustomization = cached.allowChildCustomization,
                        allowCustomWallpaperPhoto = cached.allowCustomWallpaperPhoto,
                    )
                }
                // A missing value yields the plain default, without the cached child flags.
                val appearance = if (raw == null) {
                    LauncherAppearance.DEFAULT
                } else {
                    // Any exception while decoding, such as raw "[]" making asJsonObject throw,
                    // replaces the whole result with the fallback, so fields that did parse are
                    // discarded too.
                    runCatching {
                        val json = JsonParser.parseString(raw).asJsonObject
                        // Each field falls back on its own. Enum names must match exactly and
                        // case-sensitively, so an unknown theme name keeps the fallback theme.
                        // Wallpapers are decoded only from JSON objects, and updatedAt is taken
                        // only from a numeric primitive, so a quoted "123" falls back.
                        LauncherAppearance(
                            theme = BitmapDecoder.readString(json, "theme")
                                ?.let { name ->
                                    IconTheme.values().firstOrNull { iconTheme ->
                                        iconTheme.name == name
                                    }
                                }
                                ?: fallback.theme,
                            font = BitmapDecoder.readString(json, "font")
                                ?.let { name ->
                                    FontOption.values().firstOrNull { option ->
                                        option.name == name
                                    }
                                }
                                ?: fallback.font,
                            homeWallpaper = json.get("homeWallpaper")
                                ?.takeIf { element -> element is JsonObject }
                                ?.asJsonObject
                                ?.let(BitmapDecoder::readWallpaper)
                                ?: fallback.homeWallpaper,
                            lockWallpaper = json.get("lockWallpaper")
                                ?.takeIf { element -> element is JsonObject }
                                ?.asJsonObject
                                ?.let(BitmapDecoder::readWallpaper)
                                ?: fallback.lockWallpaper,
                            iconStyle = BitmapDecoder.readString(json, "iconStyle")
                                ?.let { name ->
                                    ThemeStyle.values().firstOrNull { style ->
                                        style.name == name
                                    }
                                }
                                ?: fallback.iconStyle,
                            allowChildCustomization = BitmapDecoder.readBoolean(json, "allowChildCustomization")
                                ?: fallback.allowChildCustomization,
                            allowCustomWallpaperPhoto = BitmapDecoder.readBoolean(json, "allowCustomWallpaperPhoto")
                                ?: fallback.allowCustomWallpaperPhoto,
                            updatedAt = json.get("updatedAt")
                                ?.takeIf { element ->
                                    element is JsonPrimitive && element.isNumber
                                }
                                ?.asLong
                                ?: fallback.updatedAt,
                        )
                    }.getOrNull() ?: fallback
                }
                // The cache is set before the downstream emit, so it holds this value even if the
                // emit throws. A missing raw value also stores the plain default here, which drops
                // the cached flags for later snapshots.
                store.cachedAppearance = appearance
                downstream.emit(appearance)
            }
        }
    }

}
