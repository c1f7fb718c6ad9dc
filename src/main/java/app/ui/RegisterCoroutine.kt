/*
 * Saves the raw string under the temporary block strategy preference key.
 */
package app.ui

import app.settings.PreferenceKeys

internal suspend fun registerCoroutine(
    model: GuardianViewModel,
    raw: String,
) {
    model.prefs.writeKey(
        PreferenceKeys.TEMP_BLOCK_STRATEGY_KEY,
        raw,
    )
}
