package storage

import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import br.com.brasalix.kidsguardian.feature.monitoring.RuleType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The stored rule JSON of the paired child, whose id is the profile key. */
class RemoteSource(val prefs: WallpaperRepository) {
    val profileKey: Flow<String?> = prefs.changes.map { it[PreferenceKeys.CHILD_ID_KEY] }.distinctUntilChanged()

    suspend fun fetchJson(type: RuleType): String? = prefs.changes.first()[keyOf(type)]

    suspend fun saveJson(type: RuleType, json: String) = prefs.writeKey(keyOf(type), json)

    private fun keyOf(type: RuleType) = when (type) {
        RuleType.APP_RULES -> PreferenceKeys.CACHED_RULES_JSON_KEY
        RuleType.SCREEN_TIME -> PreferenceKeys.SCREEN_TIME_RULES_JSON_KEY
        RuleType.EXCLUDED -> PreferenceKeys.EXCLUDED_PACKAGES_JSON_KEY
        RuleType.SITE_RULES -> PreferenceKeys.SITE_RULES_JSON_KEY
    }
}
