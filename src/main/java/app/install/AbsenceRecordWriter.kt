/*
 * Stores an install-tracking record as one JSON string in the preference store and parses it back
 * into a three-way result. save encodes the three package sets through BlockStateParser.primary
 * and the absence map as epoch millis. readScanState reverses that encoding and turns any failure
 * into Unreadable instead of throwing.
 */
package app.install

import app.blocking.Absent
import app.blocking.InstallState
import app.blocking.ParseResult
import app.blocking.Unreadable
import app.blocking.Valid
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.settings.BlockStateParser
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import kotlinx.coroutines.flow.first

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
                    // Sorting by package name means equal states always produce identical JSON
                    // text.
                    state.absentSince.toSortedMap().forEach { (pkg, instant) ->
                        addProperty(pkg, instant.toEpochMilli())
                    }
                },
            )
        }
        // The whole record is one string, so each save replaces the previous record entirely.
        prefs.writeKey(PreferenceKeys.INSTALL_STATE_KEY, json.toString())
    }

    /** Reads back what [save] wrote; text that is not such a record is [Unreadable]. */
    suspend fun readScanState(): ParseResult {
        // Only the current value of the flow is read; a missing key gives Absent, which is kept
        // apart from Unreadable.
        val raw = prefs.changes.first()[PreferenceKeys.INSTALL_STATE_KEY] ?: return Absent
        return runCatching {
            val obj = JsonParser.parseString(raw).asJsonObject
            // When toStringSet returns null, error throws with the field name, and that message
            // becomes the Unreadable reason.
            fun set(name: String) = BlockStateParser.primary.toStringSet(obj.get(name)) ?: error("$name is not a string list")
            // A missing absentSince object or a non-numeric time throws here, and runCatching
            // turns it into Unreadable; if the exception has no message, its class name is used.
            Valid(
                InstallState(
                    baseline = set("baseline"),
                    installedInWindow = set("installedInWindow"),
                    notifiedPending = set("notifiedPending"),
                    absentSince = obj.getAsJsonObject("absentSince").entrySet()
                        .associate { (pkg, at) -> pkg to Instant.ofEpochMilli(at.asLong) },
                ),
            )
        }.getOrElse { Unreadable(it.message ?: it.javaClass.simpleName) }
    }
}
