/*
 * Pairs a wallpaper slot with a frame reference as an ElementCollection.
 */
package app.ui

import app.blocking.WallpaperFrame
import app.wallpaper.render.WallpaperSlot

data class Wallpaper(val slot: WallpaperSlot, val ref: WallpaperFrame) : ElementCollection
