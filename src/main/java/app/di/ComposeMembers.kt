@file:JvmName("ComposeMembers")

package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/*
 * Compose members ComposeUtils calls whose JVM names are mangled (they belong to or take the value classes Updater,
 * Dp, Color, Constraints and Size), under names Java can call. Values come as ComposeUtils holds them: a Dp as its
 * Float, a Color, Constraints or Size as its packed Long.
 */

/** Updater.set on the composer: the block runs on the node when the value is new. */
internal fun <T, V> set(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)

internal fun boxDp(dp: Float): Any = Dp(dp)

internal fun dpString(dp: Float): String = Dp(dp).toString()

internal fun colorString(color: Long): String = Color(color.toULong()).toString()

internal fun measure(measurable: Measurable, constraints: Long): Placeable = measurable.measure(Constraints(constraints))

/** Size's packed-Long constructor is internal to compose-ui; the value is the one DrawContext.size's setter takes. */
@Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
internal fun setSize(drawContext: DrawContext, size: Long) {
    drawContext.size = Size(size)
}
