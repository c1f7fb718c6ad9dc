package app.install

import app.blocking.InstallState
import app.settings.ConfigKey
import app.settings.WallpaperRepository
import app.settings.toJsonArray
import com.google.gson.JsonObject

/**
 * Writes [InstallState] as JSON under [ConfigKey.INSTALL_STATE]. The
 * `absentSince` map is stored sorted by package name, as epoch millis.
 */
class AbsenceRecordWriter(
    private val prefs: WallpaperRepository,
) {
    suspend fun save(state: InstallState) {
        val json = JsonObject().apply {
            add("baseline", toJsonArray(state.baseline))
            add("installedInWindow", toJsonArray(state.installedInWindow))
            add("notifiedPending", toJsonArray(state.notifiedPending))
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
        prefs.writeValue(ConfigKey.INSTALL_STATE, json.toString())
    }

}
