@file:JvmName("ComposeValues")

package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/*
 * Compose members the Java frames call whose JVM names are mangled (they take or give the value classes IntSize,
 * Offset, Dp and Color), under names Java can call. Values come as the frames hold them: a measured size in its
 * state, a gesture's Offset boxed, a Dp or a Color as its raw value.
 */

internal fun widthOf(size: State<IntSize>): Int = size.value.width

internal fun heightOf(size: State<IntSize>): Int = size.value.height

internal fun xOf(offset: Any): Float = (offset as Offset).x

internal fun yOf(offset: Any): Float = (offset as Offset).y

/** Modifier.size with the size in dp. */
internal fun sizeOf(modifier: Modifier, dp: Float): Modifier = modifier.size(dp.dp)

/** Icon with its tint as the packed value of a Color. */
@Composable
internal fun tintedIcon(painter: Painter, contentDescription: String?, modifier: Modifier, tint: Long) =
    Icon(painter, contentDescription, modifier, Color(tint.toULong()))
