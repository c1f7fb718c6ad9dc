package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.blocking.FontOption
import app.blocking.GradientWallpaper
import app.blocking.IconTheme
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame
import app.uikit.fontFamilyFor
import app.uikit.paletteFor

/**
 * Picker sections for personalization: a font-selection row, an icon-colour-theme row of
 * selectable palette chips, and a wallpaper picker that mixes the four built-in
 * [GradientWallpaper] frames for the selected theme with an optional photo button.
 *
 * These only describe appearance; none of them touch persistence.
 *
 * Selection is shown with a simple `primary`-coloured border.
 */
private val cornerShape = RoundedCornerShape(12.dp)

/**
 * Picker row for a [FontOption], rendered in the font it represents so the user sees
 * what the text would look like before committing.
 */
@Composable
fun FontRow(font: FontOption, selected: Boolean, onSelect: () -> Unit) {
    val typeface = fontFamilyFor(font)
    // This when has no else branch, so adding a FontOption requires a label here.
    val label = when (font) {
        FontOption.SISTEMA -> "Sistema"
        FontOption.NUNITO -> "Nunito"
        FontOption.FREDOKA -> "Fredoka"
        FontOption.QUICKSAND -> "Quicksand"
        FontOption.HYPERLEGIBLE -> "Atkinson Hyperlegible"
    }
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .fillMaxWidth()
            .clip(cornerShape)
            .selectedBorder(selected, cornerShape)
            .clickable(onClick = onSelect)
            .padding(12.dp),
    ) {
        Text(label, style = MaterialTheme.typography.titleMedium, fontFamily = typeface)
        Text("Olá! Ação, emoção e diversão.", style = MaterialTheme.typography.bodyMedium, fontFamily = typeface)
    }
}

/**
 * A row of [IconTheme] choices. Each chip previews its theme's two palette colours so users
 * pick by feel, not by a label.
 */
@Composable
fun ThemeChips(selected: IconTheme, onSelect: (IconTheme) -> Unit) {
    // Horizontal scrolling lets the chips overflow narrow screens instead of being squeezed.
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.horizontalScroll(rememberScrollState()),
    ) {
        // All IconTheme values are listed in enum order. The label when below must cover each one.
        for (theme in IconTheme.values()) {
            val palette = paletteFor(theme)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.clickable { onSelect(theme) }.padding(4.dp),
            ) {
                // The 48dp ring holds the selection border at its edge. Inside a 5dp gap sits a
                // 38dp disc (48 − 2×5) in the outer colour, with a 16dp inner dot. OR-ing
                // 0xFF000000 forces full alpha, so a palette value with zero alpha bits, such as
                // 0x00FF8080, still draws as opaque 0xFFFF8080.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .selectedBorder(selected == theme, CircleShape)
                        .padding(5.dp)
                        .clip(CircleShape)
                        .background(Color(palette.outerColor or 0xFF000000.toInt())),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(Color(palette.innerColor or 0xFF000000.toInt())),
                    )
                }
                Text(
                    text = when (theme) {
                        IconTheme.PADRAO -> "Padrão"
                        IconTheme.ROSA_BEBE -> "Rosa bebê"
                        IconTheme.AZUL_BEBE -> "Azul bebê"
                        IconTheme.ROXO_LILAS -> "Roxo/Lilás"
                    },
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * "Wallpaper" picker: the built-in (themed) gradient frames plus an optional "Foto
 * própria" button. [current] is highlighted via [selectedBorder]; [showPhoto] and
 * [dimmed] decide what the photo slot looks like (shown / dimmed and disabled / hidden).
 */
@Composable
fun WallpaperPicker(
    theme: IconTheme,
    current: WallpaperFrame,
    showPhoto: Boolean,
    dimmed: Boolean,
    enabled: Boolean,
    onGradient: (GradientWallpaper) -> Unit,
    onPhoto: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.horizontalScroll(rememberScrollState()),
    ) {
        // Always four gradient frames, indexed 0–3. They are announced as "Gradiente 1" to
        // "Gradiente 4".
        for (frame in 0 until 4) {
            // The highlight needs current to equal this value, built from the same theme and
            // index. A gradient saved under a different theme is not highlighted here.
            val gradient = GradientWallpaper(theme, frame)
            // Keyed on theme and frame, so switching theme reloads all four thumbnails. The value
            // is null until the first bitmap arrives.
            val bitmap = produceState<ImageBitmap?>(initialValue = null, theme, frame) {
                value = WallpaperBitmaps.gradientThumbnail(theme, frame).asImageBitmap()
            }.value
            Box(
                modifier = Modifier
                    .size(width = 54.dp, height = 96.dp)
                    .clip(cornerShape)
                    .selectedBorder(current == gradient, cornerShape)
                    .clickable(enabled = enabled) { onGradient(gradient) },
                contentAlignment = Alignment.TopStart,
            ) {
                // While the bitmap is null the cell shows only its rounded frame and any selection
                // border, keeping its 54×96dp size.
                if (bitmap != null) {
                    Image(bitmap = bitmap, contentDescription = "Gradiente ${frame + 1}", modifier = Modifier.matchParentSize())
                }
            }
        }
        // When showPhoto is false the slot is absent, not just disabled.
        if (showPhoto) {
            // The alpha sits after background and border in the chain, so only the label fades.
            // Dimming also blocks clicks even when enabled is true.
            Box(
                modifier = Modifier
                    .size(width = 54.dp, height = 96.dp)
                    .clip(cornerShape)
                    .selectedBorder(current is PhotoWallpaper, cornerShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .alpha(if (dimmed) 0.4f else 1f)
                    .clickable(enabled = enabled && !dimmed, onClick = onPhoto),
                contentAlignment = Alignment.Center,
            ) {
                Text("Foto própria", style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * Draws a 3dp `primary`-coloured border around a selected cell.
 */
@Composable
private fun Modifier.selectedBorder(selected: Boolean, shape: RoundedCornerShape): Modifier = if (selected) {
    // The border draws over the cell without changing its size, so selecting a cell never shifts
    // the layout.
    border(3.dp, MaterialTheme.colorScheme.primary, shape)
} else {
    this
}
