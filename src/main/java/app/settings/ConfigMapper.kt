package app.settings

import app.blocking.BlockKey
import app.blocking.LockRelease
import app.blocking.LockState
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.Instant

internal object ConfigMapper {
    /**
     * Used when the status cannot be read: locked, with reason "unreadable" and the epoch as its
     * start.
     */
    val unreadableFallback = BlockKey("unreadable", Instant.EPOCH)

    /**
     * Reads an epoch-millis number. A non-numeric element, or a value `ofEpochMilli` rejects,
     * yields null.
     */
    fun parseInstant(element: JsonElement): Instant? {
        val primitive = element as? JsonPrimitive ?: return null
        if (!primitive.isNumber) return null
        return runCatching { Instant.ofEpochMilli(primitive.asLong) }.getOrNull()
    }

    /**
     * A null string means nothing is stored, giving UNKNOWN. Text that is not a JSON object counts
     * as locked and is flagged as schema drift.
     */
    fun parseStatus(s: String?): LockState {
        if (s == null) return LockState.UNKNOWN
        val root =
            runCatching { JsonParser.parseString(s) }.getOrNull() as? JsonObject
                ?: return LockState(unreadableFallback, schemaDrift = true)
        val locked = (root["locked"] as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean
        // A blank reason counts as no reason.
        val reason = parseReason(root)?.takeIf { it.isNotBlank() }
        val block =
            when (locked) {
                false -> null
                // A locked status with no reason or no readable `since` still locks, using
                // "unreadable" and the epoch.
                true -> BlockKey(reason ?: "unreadable", root["since"]?.let(::parseInstant) ?: Instant.EPOCH)
                null -> unreadableFallback // a missing or non-boolean `locked` field stays locked
            }
        val release =
            (root["release"] as? JsonObject)?.let {
                // A release needs both a reason and a readable `at`; otherwise it is dropped.
                val at: Instant? = it["at"]?.let(::parseInstant)
                // Unlike the top-level reason, a blank release reason is kept.
                parseReason(it)?.let { reason -> at?.let { instant -> LockRelease(reason, instant) } }
            }
        // Entries that are not readable instants are skipped.
        val failures =
            (root["codeFailures"] as? JsonArray)?.mapNotNull {
                parseInstant(it)
            } ?: emptyList()
        // Drift is flagged when `locked` is unreadable, or when it is true with no non-blank
        // reason.
        val schemaDrift = locked == null || (locked && reason == null)
        val consumedExcess =
            (root["consumedExcess"] as? JsonObject)?.let { obj ->
                // Entries whose value is not a number are skipped.
                obj.entrySet().mapNotNull { (code, value) ->
                    val millis =
                        (value as? JsonPrimitive)?.takeIf { it.isNumber }?.let { runCatching { it.asLong }.getOrNull() }
                    millis?.let { code to it }
                }.toMap()
            } ?: emptyMap()
        return LockState(block, release, failures, consumedExcess, schemaDrift)
    }

    /**
     * Reads `reason` when it is a JSON string; an absent key or any other value reads as null.
     */
    fun parseReason(r: JsonObject): String? {
        val element = r["reason"] as? JsonPrimitive ?: return null
        return if (element.isString) element.asString else null
    }
}
