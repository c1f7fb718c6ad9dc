/*
 * Suspend body that applies the edit for editTarget on the view model.
 */
package app.ui

internal class PersonalizeSaveAction(
    private val viewModel: AppearanceViewModel,
    private val editTarget: AppRequest,
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.applyEdit(editTarget)
    }
}
