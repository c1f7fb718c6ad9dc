package app.ui

import kotlinx.coroutines.CoroutineScope

internal class PersonalizeEditAction(
    private val viewModel: AppearanceViewModel,
    private val editTarget: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Passes a PersonalizeSaveAction to n2.d_2.o, labelled "Personalize" and "edit".
     */
    override suspend fun invoke(scope: CoroutineScope) {
        n2.d_2.o(
            "Personalize",
            "edit",
            PersonalizeSaveAction(viewModel, editTarget),
        )
    }
}
