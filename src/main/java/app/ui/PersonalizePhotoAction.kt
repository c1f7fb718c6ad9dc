package app.ui

import app.wallpaper.render.CropStrategy
import kotlinx.coroutines.CoroutineScope

internal class PersonalizePhotoAction(
    private val viewModel: AppearanceViewModel,
    private val session: CropSession,
    private val crop: CropStrategy,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Passes a PersonalizePhotoApply built from the captured values to traced, labelled
     * "Personalize" and "photo".
     */
    override suspend fun invoke(scope: CoroutineScope) {
        traced(
            "Personalize",
            "photo",
            PersonalizePhotoApply(viewModel, session, crop),
        )
    }
}
