package app.settings

import app.settings.PreferenceKeys.REFRESH_TOKEN_KEY

internal suspend fun WallpaperRepository.syncValue(
    accessToken: String,
    refreshToken: String?,
) {
    // writeDeviceToken always runs first; a null refreshToken leaves REFRESH_TOKEN_KEY unchanged.
    writeDeviceToken(accessToken)
    if (refreshToken != null) {
        writeKey(REFRESH_TOKEN_KEY, refreshToken)
    }
}
