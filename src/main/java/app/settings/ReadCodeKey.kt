package app.settings

import kotlinx.coroutines.flow.first

/**
 * Reads the current preferences once; an absent token gives null.
 */
internal suspend fun readDeviceToken(store: WallpaperRepository): String? =
    store.repository.dataStore.data
        .first()[DEVICE_TOKEN_KEY]
