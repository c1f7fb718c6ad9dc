/*
 * Reads the device id from the first preferences snapshot; null when unset.
 */
package app.settings

import app.settings.PreferenceKeys.DEVICE_ID_KEY
import kotlinx.coroutines.flow.first

internal suspend fun readDeviceId(store: WallpaperRepository): String? =
    store.context.dataStore.data
        .first()[DEVICE_ID_KEY]
