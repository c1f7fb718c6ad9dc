/*
 * Writes null to the device token and to the refresh token, device, child and parent id keys
 * through the view model's prefs.
 */
package app.permissions

import app.settings.PreferenceKeys

/** Clears the stored pairing state, then refreshes. */
internal suspend fun clearPairing(viewModel: WizardViewModel) {
    viewModel.prefs.writeDeviceToken(null)
    viewModel.prefs.writeKey(PreferenceKeys.REFRESH_TOKEN_KEY, null)
    viewModel.prefs.writeKey(PreferenceKeys.DEVICE_ID_KEY, null)
    viewModel.prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, null)
    viewModel.prefs.writeKey(PreferenceKeys.PARENT_ID_KEY, null)
    // Called last, after all five nulling writes.
    viewModel.refresh()
}
