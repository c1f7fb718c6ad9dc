/*
 * Gives a coroutine body that applies the edit for editTarget via PersonalizeSaveAction, run
 * through traced.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

internal class PersonalizeEditAction(
    private val viewModel: AppearanceViewModel,
    private val editTarget: AppRequest,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Passes a PersonalizeSaveAction to traced, labelled "Personalize" and "edit".
     */
    override suspend fun invoke(scope: CoroutineScope) {
        traced(
            "Personalize",
            "edit",
            PersonalizeSaveAction(viewModel, editTarget),
        )
    }
}
