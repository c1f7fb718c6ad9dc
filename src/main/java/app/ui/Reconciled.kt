/*
 * Bundles an appearance with a pending flag and an optional base value.
 */
package app.ui

import app.blocking.LauncherAppearance

internal data class Reconciled(
    val appearance: LauncherAppearance,
    val pending: Boolean,
    val base: Long?,
)
