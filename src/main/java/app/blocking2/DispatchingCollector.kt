/*
 * Converts or filters each upstream value, choosing one branch by the integer kind fixed at
 * construction, and emits the result to the wrapped delegate in upstream order. Mapping kinds emit
 * one derived value per input unless they throw. Examples are a package-name set, a block state or
 * a single preference entry. Filtering kinds either pass a value through unchanged or drop it. The
 * collector keeps no state between calls, so each value is handled on its own. A value of the
 * wrong type for its kind fails its cast, and the exception ends collection.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.blocking2

import app.blocking.AppDescriptor
import app.blocking.ControlState
import app.blocking.DevicePlan
import app.blocking.LauncherAppearance
import app.blocking.LockState
import app.blocking3.BlockedState
import app.blocking3.NotBlocked
import app.blocking3.TemporaryUnlock
import app.settings.BlockStateParser
import app.settings.ConfigMapper
import app.settings.PreferenceKeys
import app.ui.HomePopup
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.State as StoreState
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import java.time.Instant

/**
 * Transforms or filters each upstream value according to [kind] and forwards
 * the result to [delegate]. Filtering kinds emit nothing for rejected values.
 */
internal class DispatchingCollector(val delegate: FlowCollector<Any?>, val kind: Int) : FlowCollector<Any?> {

    /**
     * Sets kind to 3, so each value must be a non-null String. It becomes the text of a popup with
     * no title and no request.
     */
    constructor(delegate: FlowCollector<Any?>) : this(delegate, 3)

    /**
     * Any kind outside 0 to 28, negative kinds included, reaches the final branch and is treated
     * as a list filter. Kind 7 throws the stored read exception instead of emitting anything.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            // 0 device plan as a (states, categories) pair
            0 -> { val plan = value as DevicePlan?; delegate.emit(plan?.states to plan?.categories) }
            // 1 ignores the tick value and emits Unit
            1 -> { (value as Number).toLong(); delegate.emit(Unit) }
            // 2 whether a value is present
            2 -> delegate.emit((value as String?) != null)
            // 3 popup carrying the given text
            3 -> delegate.emit(HomePopup(title = null, text = value as String, requestFor = null))
            // 4 package names of the described apps
            4 -> delegate.emit((value as AppDescriptor).apps.map { it.pkg }.toSet())
            // 5 blocked states only
            5 -> { if (value is BlockedState) delegate.emit(value) }
            // 6 launcher appearance, default when absent
            6 -> delegate.emit((value as LauncherAppearance?) ?: LauncherAppearance.DEFAULT)
            // 7 DataStore state to its data
            7 -> delegate.emit(
                when (val state = value as StoreState<*>) {
                    is ReadException<*> -> throw state.readException
                    is Data<*> -> state.value
                    is Final<*>, is UnInitialized -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
            )
            // 8 control state to the current block state
            8 -> {
                // For kind 8, a blocked control with task ids yields BlockedState of its task
                // mode, or "on_complete" when that mode is null. A blocked control with no task
                // ids yields BlockedState(null).
                val control = value as ControlState
                // This is read once per value, even when the control is blocked, so the expiry
                // check compares against a single instant.
                val now = Instant.now()
                // When not blocked, an expiry strictly after now gives TemporaryUnlock(expiry). An
                // expiry equal to or before now, or no expiry, gives NotBlocked.
                delegate.emit(
                    if (control.isBlockedNow) BlockedState(if (control.blockUntilTaskIds.isNotEmpty()) control.blockUntilTaskMode ?: "on_complete" else null)
                    else control.unlockExpiresAt?.takeIf { now.isBefore(it) }?.let { TemporaryUnlock(it) } ?: NotBlocked
                )
            }
            // 9 whether a lock is active
            9 -> delegate.emit((value as LockState).block != null)
            // 10..26 read single preference values
            10 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.DEVICE_TOKEN_KEY]) }
            11 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.SCREEN_TIME_RULES_JSON_KEY]) }
            12 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.EXCLUDED_PACKAGES_JSON_KEY]) }
            13 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.SITE_RULES_JSON_KEY]) }
            // The parser receives null when the key is absent.
            14 -> { val p = value as Preferences; delegate.emit(ConfigMapper.parseStatus(p[PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY])) }
            15 -> { val p = value as Preferences; delegate.emit(BlockStateParser.primary.parseBlockState(p[PreferenceKeys.CONTROL_STATE_KEY])) }
            // Flag kinds emit true only for the exact string "1". An absent key or any other
            // string gives false.
            16 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.APPEARANCE_PENDING_PUSH_KEY] == "1") }
            17 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.USB_DEBUG_UNTIL_KEY]) }
            18 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.DEBUG_LOCK_ARMED_KEY] == "1") }
            19 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.DEVICE_ID_KEY]) }
            20 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.CHILD_ID_KEY]) }
            21 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.TOTP_SECRET_KEY]) }
            22 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.FCM_TOKEN_KEY]) }
            23 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.UNLOCK_UNTIL_KEY]) }
            24 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.RELEASE_ALL_KEY] == "1") }
            25 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.TEMP_BLOCK_STRATEGY_KEY]) }
            // Like the other plain reads, this emits null when the key is absent. Of the filters
            // after it, kind 28 throws on a null value and the final branch throws on a value that
            // is not a list.
            26 -> { val p = value as Preferences; delegate.emit(p[PreferenceKeys.LAST_ZONE_ID_KEY]) }
            // 27 non-null values only
            27 -> { if (value != null) delegate.emit(value) }
            // 28 true values only
            28 -> { if (value as Boolean) delegate.emit(value) }
            // non-empty lists only
            else -> { if ((value as List<*>).isNotEmpty()) delegate.emit(value) }
        }
    }
}
