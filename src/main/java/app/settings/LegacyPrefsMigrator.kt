/*
 * Moves values from the old "guardian_prefs" SharedPreferences file into WallpaperRepository the
 * first time migrate runs. Only keys that exist in the old file are written, so absent legacy
 * values leave the store untouched. The device token goes through writeDeviceToken, and all other
 * values go through writeKey under the matching PreferenceKeys constant.
 */
package app.settings

import app.settings.PreferenceKeys.CACHED_RULES_JSON_KEY
import app.settings.PreferenceKeys.CHILD_ID_KEY
import app.settings.PreferenceKeys.DEVICE_ID_KEY
import app.settings.PreferenceKeys.FCM_TOKEN_KEY
import app.settings.PreferenceKeys.INSTALLED_APPS_JSON_KEY
import app.settings.PreferenceKeys.LAST_SYNC_AT_KEY
import app.settings.PreferenceKeys.MIGRATED_FROM_V1_KEY
import app.settings.PreferenceKeys.PARENT_ID_KEY
import app.settings.PreferenceKeys.TOTP_SECRET_KEY
import android.content.Context

// Copies values from the legacy SharedPreferences into the store once.
class LegacyPrefsMigrator(
    private val context: Context,
    private val prefs: WallpaperRepository,
) {
    suspend fun migrate() {
        // Once the migrated flag is reported, later calls return here without opening the legacy
        // file.
        if (prefs.isMigratedFromV1()) return
        val p = context.getSharedPreferences("guardian_prefs", Context.MODE_PRIVATE)
        p.getString("device_token", null)?.let { prefs.writeDeviceToken(it) }
        p.getString("device_id", null)?.let { prefs.writeKey(DEVICE_ID_KEY, it) }
        p.getString("parent_id", null)?.let { prefs.writeKey(PARENT_ID_KEY, it) }
        p.getString("child_id", null)?.let { prefs.writeKey(CHILD_ID_KEY, it) }
        p.getString("totp_secret", null)?.let { prefs.writeKey(TOTP_SECRET_KEY, it) }
        p.getString("fcm_token", null)?.let { prefs.writeKey(FCM_TOKEN_KEY, it) }
        p.getString("cached_rules", null)?.let { prefs.writeKey(CACHED_RULES_JSON_KEY, it) }
        p.getString("installed_apps", null)?.let { prefs.writeKey(INSTALLED_APPS_JSON_KEY, it) }
        p.getString("last_sync_at", null)?.let { prefs.writeKey(LAST_SYNC_AT_KEY, it) }
        // The marker is written last, only after every copy call above has returned.
        prefs.writeKey(MIGRATED_FROM_V1_KEY, "1")
    }
}
