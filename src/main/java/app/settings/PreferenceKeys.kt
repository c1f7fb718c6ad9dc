/*
 * Names the string keys of the settings store, so every reader and writer addresses the same
 * entry. Structured values are kept as JSON text and numbers as decimal text, and each reader
 * parses them itself.
 */
package app.settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** The keys of the guardian_prefs_v2 store; every value is a string. */
object PreferenceKeys {
    /**
     * Cleared together with the refresh token and the device, child and parent ids when pairing is
     * cleared.
     */
    val DEVICE_TOKEN_KEY: Preferences.Key<String> = stringPreferencesKey("device_token")
    val DEVICE_ID_KEY: Preferences.Key<String> = stringPreferencesKey("device_id")
    val REFRESH_TOKEN_KEY: Preferences.Key<String> = stringPreferencesKey("refresh_token")
    val TOTP_SECRET_KEY: Preferences.Key<String> = stringPreferencesKey("totp_secret")
    val PARENT_ID_KEY: Preferences.Key<String> = stringPreferencesKey("parent_id")
    val CHILD_ID_KEY: Preferences.Key<String> = stringPreferencesKey("child_id")
    val FCM_TOKEN_KEY: Preferences.Key<String> = stringPreferencesKey("fcm_token")
    val CACHED_RULES_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("cached_rules_json")
    val INSTALLED_APPS_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("installed_apps_json")
    val LAST_SYNC_AT_KEY: Preferences.Key<String> = stringPreferencesKey("last_sync_at")
    /**
     * Reads as migrated only when the stored text is exactly "1".
     */
    val MIGRATED_FROM_V1_KEY: Preferences.Key<String> = stringPreferencesKey("migrated_from_v1")
    val APPEARANCE_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("appearance_json")
    val APPEARANCE_PENDING_PUSH_KEY: Preferences.Key<String> = stringPreferencesKey("appearance_pending_push")
    /**
     * Parsed as a decimal Long; missing or unparsable text reads as 0.
     */
    val APPEARANCE_SERVER_STAMP_KEY: Preferences.Key<String> = stringPreferencesKey("appearance_server_stamp")
    val MANAGED_HIDDEN_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("managed_hidden_json")
    val SCREEN_TIME_RULES_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("screen_time_rules_json")
    val EXCLUDED_PACKAGES_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("excluded_packages_json")
    val SITE_RULES_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("site_rules_json")
    val SUPERVISOR_LOCK_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("supervisor_lock_json")
    val CONTROL_STATE_KEY: Preferences.Key<String> = stringPreferencesKey("control_state")
    val USB_DEBUG_UNTIL_KEY: Preferences.Key<String> = stringPreferencesKey("usb_debug_until")
    val DEBUG_LOCK_ARMED_KEY: Preferences.Key<String> = stringPreferencesKey("debug_lock_armed")
    /**
     * Holds an ISO instant as text; the parent's temporary unlock lasts until it.
     */
    val UNLOCK_UNTIL_KEY: Preferences.Key<String> = stringPreferencesKey("unlock_until")
    val RELEASE_ALL_KEY: Preferences.Key<String> = stringPreferencesKey("release_all")
    val TEMP_BLOCK_STRATEGY_KEY: Preferences.Key<String> = stringPreferencesKey("temp_block_strategy")
    val LAST_ZONE_ID_KEY: Preferences.Key<String> = stringPreferencesKey("last_zone_id")
    /**
     * Holds a boot count as text and matches only when it equals the current boot count, so a
     * reboot or an unreported count ends the match.
     */
    val LEFT_LAUNCHER_BOOT_KEY: Preferences.Key<String> = stringPreferencesKey("left_launcher_boot")
    val USAGE_LEDGER_JSON_KEY: Preferences.Key<String> = stringPreferencesKey("usage_ledger_json")
    val INSTALL_STATE_KEY: Preferences.Key<String> = stringPreferencesKey("install_state")
    /**
     * A JSON array of strings; a missing value or text that fails to parse as a string set reads
     * as an empty set.
     */
    val KEY_ESSENTIALS_JSON: Preferences.Key<String> = stringPreferencesKey("essentials_json")
}
