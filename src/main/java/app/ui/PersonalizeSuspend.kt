package app.ui

import android.net.Uri
import app.wallpaper.render.WallpaperSlot

/** Aplica a foto escolhida ao espaço informado, dentro da seção "Personalize". */
suspend fun PersonalizeViewModel.personalize(uri: Uri, slot: WallpaperSlot) {
    // Wraps the wallpaper change in a trace labelled Personalize, photo.
    traced("Personalize", "photo") { wallpapers.personalize(uri, slot) }
}
