package app.ui

import androidx.compose.runtime.compositionLocalOf
import app.blocking.LauncherAppearance

/**
 * What the home activity provides to everything drawn inside its content (LauncherSlotLambda 0): the icon loader the
 * tiles draw with, and the appearance in force.
 */
object HomeLocals {
    /** Null outside the home activity's content, where tiles have no loader. */
    @JvmField
    internal val LocalLauncherResources = compositionLocalOf<IconLoader?> { null }

    @JvmField
    val LocalLauncherAppearance = compositionLocalOf { LauncherAppearance.DEFAULT }
}
