package app.ui

import app.blocking.GradientWallpaper
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame

/**
 * Pure merge and key helpers for launcher appearance values.
 */
internal object LockStateUtils {

    /**
     * Merges an incoming appearance [next] into [current].
     *
     * Rules:
     *  - When [unlocked] is false, or [expectedHash] equals the current updatedAt, [next] is taken
     *    as is; otherwise [current] is kept and only the two permission flags of [next] are copied.
     *  - Without allowCustomWallpaperPhoto, photo wallpapers fall back to the default background.
     *  - If that fallback changed the value, updatedAt becomes the larger of [minUpdate] and the
     *    merged updatedAt plus one.
     *
     * @return the resulting appearance, whether it must be persisted, and the updatedAt of [next]
     *   when it was taken as is (else null)
     */
    fun nextBlockState(
        current: LauncherAppearance,
        next: LauncherAppearance,
        unlocked: Boolean,
        expectedHash: Long?,
        minUpdate: Long,
    ): AppearanceMerge {
        // When locked, next is always taken. When unlocked, a null expectedHash always rejects
        // next.
        val hashAccepted = !unlocked || (expectedHash != null && current.updatedAt == expectedHash)
        val merged = if (hashAccepted) {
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
        val persist = !(unchanged && hashAccepted)
        return AppearanceMerge(
            stamped,
            persist,
            if (hashAccepted) next.updatedAt else null,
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
