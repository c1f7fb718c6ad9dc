/*
 * Returns the TOTP secret from one preferences snapshot; a missing or blank value both read as
 * null.
 */
package app.settings

import app.settings.PreferenceKeys.TOTP_SECRET_KEY
import kotlinx.coroutines.flow.first

internal suspend fun readTotpSecret(store: WallpaperRepository): String? =
    store.context.dataStore
        .data
        .first()[TOTP_SECRET_KEY]
        ?.takeUnless(String::isBlank)
