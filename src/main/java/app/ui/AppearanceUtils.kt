package app.ui

import app.blocking.GradientWallpaper
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame

/**
 * Pure merge and key helpers for launcher appearance values.
 */
internal object AppearanceUtils {

    /**
     * Merges an incoming appearance [next] into [current].
     *
     * Rules:
     *  - When [pending] is false, or [sentUpdatedAt] equals the current updatedAt, [next] is taken
     *    as is; otherwise [current] is kept and only the two permission flags of [next] are copied.
     *  - Without allowCustomWallpaperPhoto, photo wallpapers fall back to the default background.
     *  - If that fallback changed the value, updatedAt becomes the larger of [minUpdate] and the
     *    merged updatedAt plus one.
     *
     * @return the resulting appearance, whether it must be persisted, and the updatedAt of [next]
     *   when it was taken as is (else null)
     */
    fun merge(
        current: LauncherAppearance,
        next: LauncherAppearance,
        pending: Boolean,
        sentUpdatedAt: Long?,
        minUpdate: Long,
    ): AppearanceMerge {
        // With nothing pending, next is always taken. When pending, a null sentUpdatedAt always rejects
        // next.
        val nextAccepted = !pending || (sentUpdatedAt != null && current.updatedAt == sentUpdatedAt)
        val merged = if (nextAccepted) {
            next
        } else {
            current.copy(
                allowChildCustomization = next.allowChildCustomization,
                allowCustomWallpaperPhoto = next.allowCustomWallpaperPhoto,
            )
        }
        // The photo fallback also applies to an accepted next, not only to a kept current.
        val sanitized = if (merged.allowCustomWallpaperPhoto) {
            merged
        } else {
            merged.copy(
                homeWallpaper = if (merged.homeWallpaper is PhotoWallpaper) AppearanceMapper.DEFAULT_BACKGROUND else merged.homeWallpaper,
                lockWallpaper = if (merged.lockWallpaper is PhotoWallpaper) AppearanceMapper.DEFAULT_BACKGROUND else merged.lockWallpaper,
            )
        }
        val unchanged = sanitized == merged
        val stamped = if (!unchanged) {
            // For example, a merged updatedAt of 100 with minUpdate 50 gives 101, so the stamp
            // always moves past the merged value.
            sanitized.copy(updatedAt = maxOf(minUpdate, merged.updatedAt + 1L))
        } else {
            sanitized
        }
        // Persist whenever the fallback changed something or next was rejected.
        val persist = !(unchanged && nextAccepted)
        return AppearanceMerge(
            stamped,
            persist,
            if (nextAccepted) next.updatedAt else null,
        )
    }

    /**
     * The prefixes keep gradient and photo keys apart, e.g. "g:THEME:2" vs "p:/some/path".
     */
    fun refKey(ref: WallpaperFrame): String = when (ref) {
        is GradientWallpaper -> "g:${ref.theme.name}:${ref.index}"
        is PhotoWallpaper -> "p:${ref.path}"
    }
}
