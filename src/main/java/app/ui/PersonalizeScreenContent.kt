/*
 * Builds the personalization screen: a scrolling column that, when allowChildCustomization is set,
 * shows theme chips, font rows, icon style chips and one wallpaper picker per WallpaperSlot, and
 * otherwise shows a locked message. Each choice is sent as a LauncherEvent.Personalization through
 * viewModel.onEvent. Picking a photo is the exception: it hands the slot to onSlotChange. All
 * inputs are read through State, so the screen recomposes as they change. A PersonalizeBar sits
 * below the scroll area.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.blocking.FontOption
import app.blocking.IconStyle
import app.blocking.LauncherAppearance
import app.wallpaper.render.WallpaperSlot

@Composable
fun PersonalizeScreenContent(
    onBack: () -> Unit,
    viewModel: ClickHandler,
    onSlotChange: (WallpaperSlot) -> Unit,
    uiState: State<LauncherAppearance>,
    isPhotoAvailable: State<Boolean>,
    isApplying: State<Boolean>,
    errorMessage: State<String?>,
    showDialog: MutableState<Boolean>,
    isLocked: State<Boolean>,
) {
    // The outer column stacks the scrolling content above the bar, so the bar stays at the bottom
    // however long the content grows.
    Column(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives this column only the height left over after the bar, and verticalScroll
        // needs that bounded height to scroll.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Personalizar", style = MaterialTheme.typography.headlineSmall)
            if (uiState.value.allowChildCustomization) {
                // --- Cores ---
                SectionTitle("Cores")
                themeChips(uiState.value.theme) { viewModel.onEvent(LauncherEvent.Personalization.ChangeTheme(it)) }
                // --- Fonte ---
                SectionTitle("Letra")
                // FontOption entries are distinct, so at most one row is marked selected, the one
                // equal to the current font.
                FontOption.values().forEach { font ->
                    val selected = font == uiState.value.font
                    fontRow(font, selected) { viewModel.onEvent(LauncherEvent.Personalization.ChangeFont(font)) }
                }
                // --- Ícones ---
                SectionTitle("Ícones")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Each chip is labelled with the enum constant's name as written in code.
                    IconStyle.values().forEach { style ->
                        FilterChip(
                            selected = style == uiState.value.iconStyle,
                            onClick = { viewModel.onEvent(LauncherEvent.Personalization.ChangeIconStyle(style)) },
                            label = { Text(text = style.name) },
                        )
                    }
                }
                // --- Papéis de parede (um por tela) ---
                WallpaperSlot.values().forEach { slot ->
                    val title =
                        when (slot) {
                            // This when is an expression with no else branch, so a new
                            // WallpaperSlot must get a title here or the code stops compiling.
                            WallpaperSlot.HOME -> "Papel de parede — Início"
                            WallpaperSlot.LOCK -> "Papel de parede — Bloqueio"
                        }
                    SectionTitle(title)
                    // HOME shows homeWallpaper and any other slot shows lockWallpaper. The picker
                    // is disabled while isApplying is true, so no new choice can be made
                    // mid-apply.
                    wallpaperPicker(
                        uiState.value.theme,
                        selected =
                            if (slot == WallpaperSlot.HOME) {
                                uiState.value.homeWallpaper
                            } else {
                                uiState.value.lockWallpaper
                            },
                        showCustomPhotoOption = uiState.value.allowCustomWallpaperPhoto,
                        galleryAvailable = isPhotoAvailable.value,
                        enabled = !isApplying.value,
                        onSelect = { preset ->
                            viewModel.onEvent(LauncherEvent.Personalization.ChangeWallpaper(slot, preset))
                        },
                        onPickPhotoClick = { onSlotChange(slot) },
                    )
                }
                // The hint appears only when custom photos are allowed and a photo is available;
                // if either is false, it is hidden.
                if (uiState.value.allowCustomWallpaperPhoto && isPhotoAvailable.value) {
                    Text(
                        "Foto própria disponível quando o tempo de tela estiver liberado.",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                if (isApplying.value) Text("Aplicando papel de parede…")
                // A null message renders nothing, so clearing errorMessage removes the text.
                errorMessage.value?.let { msg ->
                    Text(
                        text = msg,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                Spacer(Modifier.height(12.dp))
            } else {
                Text(
                    "Personalização travada pelos responsáveis",
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        // remember keeps one lambda instance across recompositions; it writes through the captured
        // MutableState, so it still opens the dialog later. The bar receives the inverse of
        // isLocked.
        PersonalizeBar(onBack, remember { { showDialog.value = true } }, !isLocked.value)
    }
}
