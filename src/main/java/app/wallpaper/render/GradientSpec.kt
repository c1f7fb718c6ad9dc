package app.wallpaper.render

/**
 * Render input for a gradient wallpaper: its kind, its colours and its bubbles.
 */
data class GradientSpec(val kind: GradientKind, val colors: List<Int>, val bubbles: List<WallpaperBubble>)
