/*
 * Turns stored JSON text into a ControlState and converts between string sets and Gson arrays.
 * Each read is wrapped in runCatching, so malformed input falls back to defaults one field at a
 * time instead of throwing.
 */
package app.settings

import app.blocking.ControlState
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.Instant

internal class BlockStateParser {

    fun parseBlockState(value: String?): ControlState {
        if (value == null) return ControlState.EMPTY
        // Input that is not valid JSON, or that parses to an array or primitive, yields
        // ControlState.EMPTY.
        val obj = runCatching { JsonParser.parseString(value) }.getOrNull() as? JsonObject
            ?: return ControlState.EMPTY
        val isBlocked = runCatching { obj.get("isBlockedNow").asBoolean }.getOrNull() ?: false
        val unlockExpiresAt = runCatching { Instant.parse(obj.get("unlockExpiresAt").asString) }.getOrNull()
        // A missing key, or any element whose asString throws (such as a nested object), empties
        // the whole list rather than skipping that one element.
        val blockUntilTaskIds = runCatching {
            obj.getAsJsonArray("blockUntilTaskIds").map { it.asString }
        }.getOrDefault(emptyList())
        val blockUntilTaskMode = stringOrNull(obj, "blockUntilTaskMode")
        val releaseRequestId = stringOrNull(obj, "releaseRequestId")
        return ControlState(
            isBlockedNow = isBlocked,
            unlockExpiresAt = unlockExpiresAt,
            blockUntilTaskIds = blockUntilTaskIds,
            blockUntilTaskMode = blockUntilTaskMode,
            releaseRequestId = releaseRequestId
        )
    }

    /**
     * Absent keys, objects and arrays give null; numbers and booleans come back as text, so 5
     * becomes "5".
     */
    fun stringOrNull(obj: JsonObject, key: String): String? =
        runCatching {
            val el = obj.get(key)
            (el as? JsonPrimitive)?.asString
        }.getOrNull()

    fun toJsonArray(values: Set<String?>): JsonArray {
        val array = JsonArray()
        values.toList().forEach { v ->
            if (v == null) array.add(JsonNull.INSTANCE) else array.add(JsonPrimitive(v))
        }
        return array
    }

    // Returns null unless the element is an array made only of strings.
    fun toStringSet(el: JsonElement?): Set<String>? {
        if (el !is JsonArray) return null
        // The return inside map exits toStringSet itself, so ["a", 1] gives null, while ["a", "a"]
        // collapses to {"a"}.
        return el.map { node ->
            if (node is JsonPrimitive && node.isString) node.asString else return null
        }.toSet()
    }

    companion object {
        /**
         * The class has no fields, so these two instances parse identically.
         */
        val primary = BlockStateParser()
        val secondary = BlockStateParser()
    }
}
