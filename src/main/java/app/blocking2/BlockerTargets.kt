package app.blocking2

import androidx.lifecycle.viewModelScope
import app.ui.AppInfo
import app.ui.CodeViewModel
import app.ui.CropSession
import app.ui.LoginViewModel
import app.ui.PersonalizePhotoAction
import app.ui.PersonalizeViewModel
import app.ui.RequestsViewModel
import app.ui.SettingsItem
import app.ui.SubmitCodeCoroutine
import app.ui.sendRequestCoroutine
import app.wallpaper.render.CropStrategy

// The view-model actions BlockerCallbacks binds, under the names it calls them.

/** Checks the guardian's code against the supervisor lock. */
internal suspend fun CodeViewModel.submitCode(code: String) = SubmitCodeCoroutine(this, code)()

/** Checks the guardian's unlock code for the manual block. */
internal fun LoginViewModel.submitCode(code: String) = submit(code)

/** Asks the parents to release [app]; the result comes back as an event. */
internal suspend fun RequestsViewModel.submitRequest(app: AppInfo) = sendRequestCoroutine(this, app)

/** The picked photo waiting for its crop. */
internal val PersonalizeViewModel.pendingRequest get() = pendingSlot

/** Applies the cropped photo of [request] to its slot. */
internal suspend fun PersonalizeViewModel.personalizePhotoAction(request: CropSession, strategy: CropStrategy) =
    PersonalizePhotoAction(this, request, strategy)(viewModelScope)

/** Sends an appearance change to the parents. */
internal suspend fun PersonalizeViewModel.personalizeSaveAction(item: SettingsItem) = applyEdit(item)
