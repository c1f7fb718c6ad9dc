package app.blocking

/** A home or lock screen wallpaper choice. */
sealed interface WallpaperFrame

/** The [index]-th gradient of [theme]. */
data class GradientWallpaper(val theme: IconTheme, val index: Int) : WallpaperFrame {
    val kind: IconTheme get() = theme
    val intensity: Int get() = index
}

/** A photo the child picked, stored as a file URI. */
data class PhotoWallpaper(val path: String) : WallpaperFrame {
    val uriString: String get() = path
}
