/*
 * Builds the gradient thumbnail for the theme and index on the Default dispatcher, then assigns it
 * as the produced value back on the caller's context.
 */
package app.ui

import androidx.compose.runtime.ProduceStateScope
import app.blocking.IconTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<Any?>.produceStateCoroutine(
    theme: IconTheme,
    index: Int,
) {
    val value =
        withContext(Dispatchers.Default) {
            WallpaperBitmaps.gradientThumbnail(
                theme,
                index,
            )
        }
    this.value = value
}
