package app.uikit

import androidx.compose.ui.graphics.Color

/** The ten 0xRRGGBB colours of a launcher theme, in constructor order. */
class ColorPalette(
    val primary: Int,
    val primaryContainer: Int,
    val background: Int,
    val onPrimaryContainer: Int,
    val secondary: Int,
    val secondaryContainer: Int,
    val onSecondaryContainer: Int,
    val surface: Int,
    val surfaceVariant: Int,
    val onSurfaceVariant: Int,
) {
    val onSurface: Int get() = onPrimaryContainer
    val outline: Int get() = onSurfaceVariant

    /** Themed icon silhouette drawn on a [primaryContainer] circle. */
    val foreground: Int get() = primary

    /** Theme chip: outer disc and inner dot. */
    val outerColor: Int get() = primary
    val innerColor: Int get() = secondary
}

/** An opaque Compose colour from a 0xRRGGBB value. */
fun colorFromRgb(rgb: Int): Color = Color(rgb or 0xFF000000.toInt())

val ErrorColor: Color = Color(0xFFB3261E)
