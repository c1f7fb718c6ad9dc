package app.settings

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import app.blocking.ControlState
import app.blocking.LauncherAppearance
import app.blocking.LockState
import app.blocking2.BlockAction
import app.blocking2.DispatchingCollector
import app.settings.PreferenceKeys.APPEARANCE_SERVER_STAMP_KEY
import app.settings.PreferenceKeys.DEVICE_TOKEN_KEY
import app.settings.PreferenceKeys.KEY_ESSENTIALS_JSON
import app.settings.PreferenceKeys.LEFT_LAUNCHER_BOOT_KEY
import app.settings.PreferenceKeys.MIGRATED_FROM_V1_KEY
import app.settings.PreferenceKeys.USAGE_LEDGER_JSON_KEY
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.runBlocking

/**
 * The app's settings store: the "guardian_prefs_v2" DataStore of [context], read as flows and
 * written one key at a time.
 */
class WallpaperRepository(val context: Context) {

    @Volatile
    private var last: Preferences = emptyPreferences()

    /** Every stored value; a failed read is logged and replays the last values read. */
    val changes: Flow<Preferences> = read(PrefsReadFailureLogger)

    /** The last appearance read; the fallback for fields a stored appearance lacks. */
    var cachedAppearance: LauncherAppearance? = null

    @Suppress("UNCHECKED_CAST")
    val appearance: Flow<LauncherAppearance> = flow<Any> { changes.collect(SettingsFlow(this, this@WallpaperRepository, 1)) } as Flow<LauncherAppearance>

    /** The packages this app hid (managed hidden set). */
    @Suppress("UNCHECKED_CAST")
    val managedHidden: Flow<Set<String>> = flow<Any> { changes.collect(SettingsFlow(this, this@WallpaperRepository, 0)) } as Flow<Set<String>>

    /** The device id the appearance path names the device by. */
    val deviceKey: Flow<String?> = pick(changes, 19)
    val lockStateFlow: Flow<LockState> = pick(read(SupervisorLockReadFailureLogger), 14)
    val controlState: Flow<ControlState> = pick(changes, 15)
    val appearancePending: Flow<Boolean> = pick(changes, 16)

    /** The ISO instant until which debugging stays allowed (USB_DEBUG_UNTIL). */
    val usbDebugUntil: Flow<String?> = pick(changes, 17)
    val debugLockArmed: Flow<Boolean> = pick(changes, 18)
    val deviceId: Flow<String?> = pick(changes, 19)

    /** The installation code from pairing, the key of the unlock codes. */
    val secret: Flow<String?> = pick(changes, 21)

    /** Whether release-all is set. */
    val releaseAll: Flow<Boolean> = pick(changes, 24)
    val blockAction: Flow<BlockAction> =
        pick<String?>(changes, 25).map { raw -> BlockAction.values().firstOrNull { it.name == raw } ?: BlockAction.SUSPEND }
    val lastZoneId: Flow<String?> = pick(changes, 26)

    /** The ISO instant until which the parent's temporary unlock lasts. */
    val unlockUntil: Flow<String?> = pick(changes, 23)

    private fun read(onFailure: (IOException, Long) -> Unit): Flow<Preferences> =
        context.dataStore.data
            .onEach { last = it }
            .retryWhen { cause, attempt -> retryOnIOException(cause, attempt, onFailure) { last } }

    @Suppress("UNCHECKED_CAST")
    private fun <T> pick(source: Flow<Preferences>, kind: Int): Flow<T> =
        flow<Any?> { source.collect(DispatchingCollector(this, kind)) } as Flow<T>

    /** Stores [value] under [key]; null removes it. */
    suspend fun writeKey(key: Preferences.Key<String>, value: String?) {
        context.dataStore.edit { it.storeValue(key, value) }
    }

    /** Stores the device access token. */
    suspend fun writeDeviceToken(token: String?) = writeKey(DEVICE_TOKEN_KEY, token)

    suspend fun getDeviceToken(): String? = readDeviceToken(this)

    /** The device token, read on the calling thread (for OkHttp interceptors). */
    fun currentToken(): String? = runBlocking { getDeviceToken() }

    suspend fun readLockState(): LockState = lockStateFlow.first()

    /** The recorded preferences reset, if any. */
    suspend fun readPrefsResetAt(): String? = changes.first()[prefsResetAtKey]

    /** The usage ledger JSON. */
    suspend fun readUsageLedger(): String? = changes.first()[USAGE_LEDGER_JSON_KEY]

    /** The stored essential packages. */
    suspend fun readBaselineSet(): Set<String> = parseStringSet(changes.first()[KEY_ESSENTIALS_JSON])

    /** True once the legacy preferences were migrated. */
    suspend fun isMigratedFromV1(): Boolean = changes.first()[MIGRATED_FROM_V1_KEY] == "1"

    /** The device's boot count, or null when the system does not report it. */
    fun getBootCount(): String? =
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1).takeIf { it >= 0 }?.toString()

    /** True when the launcher was left during the current boot. */
    suspend fun isSameBootCount(): Boolean {
        val stored = changes.first()[LEFT_LAUNCHER_BOOT_KEY]
        return stored != null && stored == getBootCount()
    }

    /** Enforcement of the launcher pauses while everything is released. */
    val enforcementPaused: Flow<Boolean> get() = releaseAll

    /** Exempt from re-asserting the launcher once it was left during this boot. */
    suspend fun isExempt(): Boolean = isSameBootCount()

    /** Kiosk mode: the launcher holds the home role (it was not left during this boot). */
    val kioskFlag: Flow<Boolean> get() = changes.map { it[LEFT_LAUNCHER_BOOT_KEY] == null || it[LEFT_LAUNCHER_BOOT_KEY] != getBootCount() }

    /** The home grid's layout inputs: the packages this app hid, and the essential packages always shown. */
    val homeLayout: Flow<Set<String>> get() = managedHidden
    val homeStyle: Flow<Set<String>> get() = changes.map { parseStringSet(it[KEY_ESSENTIALS_JSON]) }

    /** The stored string under [key], or null. */
    suspend fun readString(key: Preferences.Key<String>): String? = changes.first()[key]

    suspend fun readAppearanceVersion(): Long = changes.first()[APPEARANCE_SERVER_STAMP_KEY]?.toLongOrNull() ?: 0L

    suspend fun saveAppearance(appearance: LauncherAppearance, pendingPush: Boolean, updatedAt: Long?) {
        context.dataStore.edit { it.saveSettingsSnapshot(appearance, pendingPush, updatedAt) }
    }

    /** The key of the wallpaper last applied to [slot] ("home" or "lock"). */
    suspend fun readWallpaperApplied(slot: String): String? = changes.first()[wallpaperAppliedKey(slot)]

    suspend fun saveWallpaperApplied(slot: String, key: String) = writeKey(wallpaperAppliedKey(slot), key)

    private fun wallpaperAppliedKey(slot: String) = stringPreferencesKey("wallpaper_applied_$slot")

    /** A JSON array of strings as a set; anything else is empty. */
    fun parseStringSet(raw: String?): Set<String> =
        raw?.let { runCatching { BlockStateParser.primary.toStringSet(JsonParser.parseString(it)) }.getOrNull() } ?: emptySet()
}
