/*
 * Returns the refresh token from the first preferences snapshot, or null if never stored.
 */
package app.settings

import app.settings.PreferenceKeys.REFRESH_TOKEN_KEY
import kotlinx.coroutines.flow.first

internal suspend fun readRefreshToken(store: WallpaperRepository): String? =
    store.context.dataStore.data
        .first()[REFRESH_TOKEN_KEY]
