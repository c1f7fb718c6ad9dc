package br.com.brasalix.kidsguardian.feature.launcher

/**
 * The launcher appearance as the panel sends and receives it. Null fields are not set on the wire;
 * the two permissions are panel-owned, so the device never sends them.
 */
data class AppearanceDto(
    val theme: String? = null,
    val font: String? = null,
    val homeWallpaper: String? = null,
    val lockWallpaper: String? = null,
    val iconStyle: String? = null,
    val allowChildCustomization: Boolean? = null,
    val allowCustomWallpaperPhoto: Boolean? = null,
    val updatedAt: String? = null,
)
