/*
 * Builds the app's Material 3 theme from a LauncherAppearance and hands it to MaterialTheme around
 * the given content. The theme choice picks one of four fixed palettes through paletteFor, and the
 * font choice picks a family through fontFamilyFor. Colors and typography are remembered
 * separately, each keyed only on its own field, so changing the font reuses the existing color
 * scheme and changing the theme reuses the existing typography.
 */
package app.uikit

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import app.blocking.IconTheme
import app.blocking.LauncherAppearance

@Composable
fun GuardianTheme(appearance: LauncherAppearance, content: @Composable () -> Unit) {
    // Recomputed only when appearance.theme changes. Several roles share palette entries: tertiary
    // repeats secondary, and the surfaceContainer levels reuse the container, surface and
    // surfaceVariant colors. The on-colors for primary, secondary, tertiary and error are fixed to
    // white whatever the palette, so a palette with a light primary or secondary would need those
    // lines changed as well.
    val colorScheme =
        remember(appearance.theme) {
            val palette = paletteFor(appearance.theme)
            lightColorScheme(
                primary = colorFromRgb(palette.primary),
                onPrimary = Color.White,
                primaryContainer = colorFromRgb(palette.primaryContainer),
                onPrimaryContainer = colorFromRgb(palette.onPrimaryContainer),
                secondary = colorFromRgb(palette.secondary),
                onSecondary = Color.White,
                secondaryContainer = colorFromRgb(palette.secondaryContainer),
                onSecondaryContainer = colorFromRgb(palette.onSecondaryContainer),
                tertiary = colorFromRgb(palette.secondary),
                onTertiary = Color.White,
                background = colorFromRgb(palette.background),
                onBackground = colorFromRgb(palette.onSurface),
                surface = colorFromRgb(palette.surface),
                onSurface = colorFromRgb(palette.onSurface),
                surfaceVariant = colorFromRgb(palette.surfaceVariant),
                onSurfaceVariant = colorFromRgb(palette.onSurfaceVariant),
                error = ErrorColor,
                onError = Color.White,
                outline = colorFromRgb(palette.outline),
                outlineVariant = colorFromRgb(palette.surfaceVariant),
                surfaceContainer = colorFromRgb(palette.secondaryContainer),
                surfaceContainerHigh = colorFromRgb(palette.secondaryContainer),
                surfaceContainerHighest = colorFromRgb(palette.surfaceVariant),
                surfaceContainerLow = colorFromRgb(palette.surface),
                surfaceContainerLowest = Color.White,
            )
        }
    // Starts from the default Material Typography and only swaps the font family in each of the
    // fifteen styles, so sizes, weights and line heights stay at their defaults.
    val typography =
        remember(appearance.font) {
            val fontFamily = fontFamilyFor(appearance.font)
            val base = Typography()
            base.copy(
                displayLarge = base.displayLarge.withFontFamily(fontFamily),
                displayMedium = base.displayMedium.withFontFamily(fontFamily),
                displaySmall = base.displaySmall.withFontFamily(fontFamily),
                headlineLarge = base.headlineLarge.withFontFamily(fontFamily),
                headlineMedium = base.headlineMedium.withFontFamily(fontFamily),
                headlineSmall = base.headlineSmall.withFontFamily(fontFamily),
                titleLarge = base.titleLarge.withFontFamily(fontFamily),
                titleMedium = base.titleMedium.withFontFamily(fontFamily),
                titleSmall = base.titleSmall.withFontFamily(fontFamily),
                bodyLarge = base.bodyLarge.withFontFamily(fontFamily),
                bodyMedium = base.bodyMedium.withFontFamily(fontFamily),
                bodySmall = base.bodySmall.withFontFamily(fontFamily),
                labelLarge = base.labelLarge.withFontFamily(fontFamily),
                labelMedium = base.labelMedium.withFontFamily(fontFamily),
                labelSmall = base.labelSmall.withFontFamily(fontFamily),
            )
        }

    // Only colors and typography are overridden; shapes keep MaterialTheme's defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content,
    )
}

/**
 * Each palette passes ten values by position, so their order must match the order of
 * ColorPalette's constructor parameters.
 */
private val lightPalette: ColorPalette =
    ColorPalette(
        0x2563EB,
        0xDBEAFE,
        0xFFFFFF,
        0x1E3A8A,
        0x7C3AED,
        0xEDE9FE,
        0x4C1D95,
        0xFAFAFA,
        0xE5E7EB,
        0x6B7280,
    )

private val warmPalette: ColorPalette =
    ColorPalette(
        0xB94A72,
        0xF8BBD0,
        0xFFF5F8,
        0x5C1A33,
        0x8E4A68,
        0xFCE4EC,
        0x4A1A2E,
        0xFFFFFF,
        0xF5DDE5,
        0x7D6670,
    )

private val coolPalette: ColorPalette =
    ColorPalette(
        0x2B6FA8,
        0xBFE3F8,
        0xF4FAFE,
        0x0F3A5C,
        0x4A6F8A,
        0xDCEEF9,
        0x14303F,
        0xFFFFFF,
        0xDDE9F2,
        0x667985,
    )

private val darkPalette: ColorPalette =
    ColorPalette(
        0x7E57C2,
        0xE1D5F5,
        0xFAF7FE,
        0x2E1A5C,
        0x6A5A8A,
        0xEDE7F6,
        0x2A1F45,
        0xFFFFFF,
        0xE8E1F0,
        0x73697F,
    )

/**
 * The when has no else branch, so adding an IconTheme value stops compilation until it is mapped
 * to a palette here.
 */
fun paletteFor(id: IconTheme): ColorPalette =
    when (id) {
        IconTheme.PADRAO -> lightPalette
        IconTheme.ROSA_BEBE -> warmPalette
        IconTheme.AZUL_BEBE -> coolPalette
        IconTheme.ROXO_LILAS -> darkPalette
    }
