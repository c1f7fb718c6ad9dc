/*
 * Carries a picked image's Uri, its target wallpaper slot and an optional applier.
 */
package app.ui

import android.net.Uri
import app.ui.WallpaperApplier
import app.wallpaper.render.WallpaperSlot

internal class UploadRequest(
    val slot: WallpaperSlot,
    val uri: Uri,
    val sink: WallpaperApplier?,
)
