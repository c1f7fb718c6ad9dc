package app.settings

import app.settings.PreferenceKeys.REFRESH_TOKEN_KEY

internal suspend fun WallpaperRepository.syncValue(
    key: String,
    value: String?,
) {
    // writeValue always runs first; a null value leaves REFRESH_TOKEN_KEY unchanged.
    writeValue(key)
    if (value != null) {
        writeKey(REFRESH_TOKEN_KEY, value)
    }
}
