package app.ui

import android.graphics.Bitmap
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import app.blocking.LauncherAppearance
import kotlinx.coroutines.CoroutineScope
import logging.LogFormat

/**
 * Any loader failure is logged with the package name and returned as null instead of thrown.
 */
internal suspend fun CoroutineScope.IconLoadContinuation(
    loader: IconLoader,
    packageName: String,
    appearance: LauncherAppearance,
): Bitmap? {
    val result = runCatching { loader.loadIcon(packageName, appearance) }
    result.exceptionOrNull()?.let { error ->
        Log.w("Guardian.Icons", LogFormat.format("icon failed for $packageName"), error)
    }
    return result.getOrNull()
}
