/*
 * Imports a photo into its slot on the IO dispatcher, then sends a Wallpaper request carrying the
 * returned reference. Without photo access it returns before busy is set. The finally block resets
 * busy even if the import throws. A null reference sets a message and sends nothing.
 */
package app.ui

import app.wallpaper.render.CropStrategy
import app.wallpaper.render.importPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun photoUploadCoroutine(
    viewModel: HomeViewModel,
    photo: UploadRequest,
    crop: CropStrategy,
) {
    if (!viewModel.checkPhotoAccess()) {
        return
    }
    viewModel.busy.value =
        true
    val ref =
        try {
            val dataSource = viewModel.dataSource
            val uri = photo.uri
            val slot = photo.slot
            withContext(Dispatchers.IO) {
                importPhoto(dataSource, uri, crop, slot)
            }
        } finally {
            viewModel.busy.value = false
        }
    if (ref == null) {
        viewModel.message.value = "Não foi possível usar essa foto."
        return
    }
    viewModel.sendRequest(
        Wallpaper(photo.slot, ref),
    )
}
