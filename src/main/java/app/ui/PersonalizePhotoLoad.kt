/*
 * Decodes a chosen photo for a wallpaper slot once the access check passes, then shows an error or
 * opens a crop session.
 */
package app.ui

import android.net.Uri
import app.wallpaper.render.WallpaperSlot

internal class PersonalizePhotoLoad(
    private val viewModel: AppearanceViewModel,
    private val uri: Uri,
    private val slot: WallpaperSlot,
) {
    suspend operator fun invoke() {
        if (!viewModel.checkPhotoAccess()) return
        viewModel.busyState.value = true
        // The finally clears busy even when decoding throws; the exception then propagates and no
        // session opens.
        val bitmap = try {
            viewModel.photoStore.decode(uri)
        } finally {
            viewModel.busyState.value = false
        }
        if (bitmap == null) {
            viewModel.messageState.value = "Não foi possível usar essa foto."
            return
        }
        viewModel.pendingSlot.value = CropSession(
            slot = slot,
            uri = uri,
            bitmap = bitmap,
        )
    }
}
