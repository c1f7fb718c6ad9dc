/*
 * Immutable snapshot of the permission wizard's step, grants and flags.
 */
package app.permissions

import app.permission.SpecialPermission

data class WizardUiState(
    val current: SpecialPermission,
    val granted: Set<SpecialPermission>,
    val completed: Boolean,
    val canContinue: Boolean,
)
