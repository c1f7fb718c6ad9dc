package app.install

import app.blocking.InstallState
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.settings.BlockStateParser
import com.google.gson.JsonObject

/**
 * Writes [InstallState] as JSON under [PreferenceKeys.INSTALL_STATE_KEY]. The
 * `absentSince` map is stored sorted by package name, as epoch millis.
 */
class AbsenceRecordWriter(
    private val prefs: WallpaperRepository,
) {
    suspend fun save(state: InstallState) {
        val json = JsonObject().apply {
            add("baseline", BlockStateParser.primary.toJsonArray(state.baseline))
            add("installedInWindow", BlockStateParser.primary.toJsonArray(state.installedInWindow))
            add("notifiedPending", BlockStateParser.primary.toJsonArray(state.notifiedPending))
            add(
                "absentSince",
                JsonObject().apply {
                    // Sorting makes equal maps serialize identically, since JsonObject keeps
                    // insertion order. Epoch millis drop any sub-millisecond part of each Instant.
                    state.absentSince.toSortedMap().forEach { (pkg, instant) ->
                        addProperty(pkg, instant.toEpochMilli())
                    }
                },
            )
        }
        prefs.writeKey(PreferenceKeys.INSTALL_STATE_KEY, json.toString())
    }

}
