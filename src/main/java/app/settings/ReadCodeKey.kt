/*
 * Reads the device token from the first preferences snapshot, or null when unset.
 */
package app.settings

import app.settings.PreferenceKeys.DEVICE_TOKEN_KEY
import kotlinx.coroutines.flow.first

internal suspend fun readDeviceToken(store: WallpaperRepository): String? =
    store.context.dataStore.data
        .first()[DEVICE_TOKEN_KEY]
