package app.blocking

/**
 * Aparência do launcher da criança.
 */
data class LauncherAppearance(
    val theme: IconTheme,
    val font: FontOption,
    val homeWallpaper: WallpaperFrame,
    val lockWallpaper: WallpaperFrame,
    val iconStyle: ThemeStyle,
    val allowChildCustomization: Boolean,
    val allowCustomWallpaperPhoto: Boolean,
    val updatedAt: Long,
) {
    /** Whether the child may personalize the launcher at all. */
    val ownPhotoEnabled: Boolean get() = allowChildCustomization

    /** Whether the guardians allow a photo of the child's own as wallpaper. */
    val ownPhotoAllowed: Boolean get() = allowCustomWallpaperPhoto

    companion object {
        /**
         * Fallback appearance. Both wallpapers use the same gradient. Child customization is
         * allowed but custom wallpaper photos are not. updatedAt 0L sorts before any positive
         * timestamp.
         */
        @JvmField
        val DEFAULT = LauncherAppearance(
            theme = IconTheme.PADRAO,
            font = FontOption.NUNITO,
            homeWallpaper = GradientWallpaper(IconTheme.PADRAO, 0),
            lockWallpaper = GradientWallpaper(IconTheme.PADRAO, 0),
            iconStyle = ThemeStyle.ORIGINAL,
            allowChildCustomization = true,
            allowCustomWallpaperPhoto = false,
            updatedAt = 0L,
        )

        val Default get() = DEFAULT
    }
}
