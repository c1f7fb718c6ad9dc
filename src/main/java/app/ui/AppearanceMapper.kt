/*
 * Converts the launcher appearance between its wire form and LauncherAppearance, and encodes
 * wallpapers as string keys. fromDto reads each wire field and falls back to the local value when
 * the field is absent or not recognised. toDto and backgroundKey write the same wire names that
 * fromDto, findTheme and parseBackground read back, including "LILAS" for ROXO_LILAS.
 */
package app.ui

import app.blocking.FontOption
import app.blocking.GradientWallpaper
import app.blocking.IconTheme
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.blocking.ThemeStyle
import app.blocking.WallpaperFrame
import br.com.brasalix.kidsguardian.feature.launcher.AppearanceDto
import java.time.Instant

/**
 * Converts the appearance wire model to and from [LauncherAppearance] and encodes wallpaper keys.
 */
internal object AppearanceMapper {
    /**
     * The default home wallpaper. parseBackground and AppearanceUtils.merge use it when a photo
     * wallpaper cannot be kept.
     */
    val DEFAULT_BACKGROUND = LauncherAppearance.DEFAULT.homeWallpaper
    /**
     * Matches keys such as "gradient:LILAS:2", with an upper-case theme name and a single index
     * from 0 to 3.
     */
    private val GRADIENT_PATTERN = Regex("^gradient:([A-Z_]+):([0-3])$")

    fun fromDto(dto: AppearanceDto, local: LauncherAppearance): LauncherAppearance {
        // An unknown theme name makes findTheme return null, so the local theme is kept.
        val appearance = dto.theme?.let { findTheme(it) } ?: local.theme
        val typeface = FontOption.entries.firstOrNull { it.name == dto.font } ?: local.font
        val home = parseBackground(dto.homeWallpaper, local.homeWallpaper)
        val lock = parseBackground(dto.lockWallpaper, local.lockWallpaper)
        val style = when (dto.iconStyle) {
            "THEMED" -> ThemeStyle.TEMATICO
            "ORIGINAL" -> ThemeStyle.ORIGINAL
            else -> local.iconStyle
        }
        val allowCustom = dto.allowChildCustomization ?: local.allowChildCustomization
        val allowPhoto = dto.allowCustomWallpaperPhoto ?: local.allowCustomWallpaperPhoto
        // A missing or unparsable updatedAt gives 0, not the local updatedAt.
        val millis = dto.updatedAt?.runCatching { Instant.parse(this).toEpochMilli() }?.getOrDefault(0L) ?: 0L
        return LauncherAppearance(appearance, typeface, home, lock, style, allowCustom, allowPhoto, millis)
    }

    fun findTheme(dtoTheme: String): IconTheme? =
        // "LILAS" is the wire name of ROXO_LILAS; the enum name itself is not accepted.
        if (dtoTheme == "LILAS") IconTheme.ROXO_LILAS else IconTheme.entries.find { it.name == dtoTheme && it !== IconTheme.ROXO_LILAS }

    /**
     * Mirrors fromDto: TEMATICO becomes "THEMED" and any other style becomes "ORIGINAL". An
     * updatedAt of 0 or less is written as null.
     */
    fun toDto(a: LauncherAppearance, updatedAtMillis: Long): AppearanceDto = AppearanceDto(
        theme = if (a.theme == IconTheme.ROXO_LILAS) "LILAS" else a.theme.name,
        font = a.font.name,
        homeWallpaper = backgroundKey(a.homeWallpaper),
        lockWallpaper = backgroundKey(a.lockWallpaper),
        iconStyle = if (a.iconStyle == ThemeStyle.TEMATICO) "THEMED" else "ORIGINAL",
        updatedAt = updatedAtMillis.takeIf { it > 0 }?.let { Instant.ofEpochMilli(it).toString() },
    )

    /**
     * A null key keeps a current photo and otherwise gives the default. A key that is not a valid
     * gradient, such as "photo", keeps current unchanged.
     */
    fun parseBackground(key: String?, current: WallpaperFrame): WallpaperFrame {
        if (key == null) return current.takeIf { current is PhotoWallpaper } ?: DEFAULT_BACKGROUND
        val match = GRADIENT_PATTERN.matchEntire(key)
        if (match != null) {
            val appearance = findTheme(match.groupValues[1])
            if (appearance != null) {
                return GradientWallpaper(appearance, match.groupValues[2].toInt())
            }
        }
        return current
    }

    /**
     * A photo is written only as "photo", without its path, so parseBackground keeps the local
     * photo for it.
     */
    fun backgroundKey(w: WallpaperFrame): String = when (w) {
        is GradientWallpaper -> "gradient:${if (w.theme == IconTheme.ROXO_LILAS) "LILAS" else w.theme.name}:${w.index}"
        is PhotoWallpaper -> "photo"
    }
}
