/*
 * Applies the wallpaper once, then loops forever. Each pass calls refreshOnce and picks a wait:
 * none while stored wallpaper bytes stay dirty after a successful sync, a backoff after failures,
 * otherwise the next trigger or cooldown change.
 */
package app.ui

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withTimeoutOrNull
import util.runLogged

internal suspend fun AppearanceSync.appearanceSync() {
    runLogged("AppearanceSync", "initial wallpaper apply") { applyWallpaperToScreen() }
    var failures = 0
    while (true) {
        val tickMs = settings.wallpaperCooldownMs.value
        val ok = runLogged("AppearanceSync", "sync") { refreshOnce() }
        // Any result other than true, including null from runLogged, counts as a consecutive
        // failure.
        failures = if (ok == true) 0 else failures + 1
        if (ok == true && store.wallpaperImageBytes.first() != null && store.wallpaperDirty.first()) continue
        if (failures > 0) {
            // Exponential backoff after failed syncs, capped at one minute.
            val backoffMs = (2000L shl (failures - 1).coerceIn(0, 10)).coerceAtMost(60_000L)
            // For example, 3 failures give 8000 ms, while 6 give 64000 ms, cut to 60000. A trigger
            // event ends the wait early.
            withTimeoutOrNull(backoffMs) { triggers.events.first() }
        } else {
            // Wait for a trigger or for the cooldown setting to change.
            merge(triggers.events, settings.wallpaperCooldownMs.filter { it != tickMs }.map { }).first()
        }
    }
}
