/*
 * Immutable snapshot of the status screen's data. Every field has a default, so StatusUiState()
 * means no permissions, no pairing ids and a hidden unpair button.
 */
package app.permissions

import app.permission.PermissionStatus
import app.permission.SpecialPermission

data class StatusUiState(
    val permissions: Map<SpecialPermission, PermissionStatus> = emptyMap(),
    val missingCritical: List<SpecialPermission> = emptyList(),
    val deviceToken: String? = null,
    val parentId: String? = null,
    val childId: String? = null,
    // Whether the unpair button is shown on StatusScreen.
    val canUnpair: Boolean = false,
    val daEnabled: Boolean = false,
    val doEnabled: Boolean = false,
    val overlayActive: Boolean = false,
    val notificationActive: Boolean = false,
    val accessibilityActive: Boolean = false,
)
