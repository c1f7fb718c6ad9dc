package app.ui

import android.util.Log
import app.ui.AppearanceMapper
import app.install.ChangeListener
import app.install.ScreenViewModel
import logging.LogFormat
import app.settings.WallpaperRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.blocking.PhotoWallpaper
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Keeps the launcher's appearance in sync with the supervisor's panel.
 *
 *  - No pending local change -> the panel's appearance is fetched and applied.
 *  - Pending local change -> the local appearance is sent with PUT and the server's
 *    reply is applied with the local stamp. If the server refuses it with a client
 *    error (other than 408/429), the panel's appearance is adopted instead.
 */
internal class AppearanceSync(
    private val api: AppearanceApi,
    private val prefs: WallpaperRepository,
    internal val repo: WallpaperApplier,
    internal val store: ScreenViewModel,
) : ChangeListener {
    override fun start(scope: CoroutineScope) {
        // start returns at once; the sync runs in the given scope on the IO dispatcher, so
        // [appearanceSync] can loop there, logging failed passes and retrying them.
        scope.launch(Dispatchers.IO) {
            appearanceSync()
        }
    }

    /** Without a device key there is nothing to sync. */
    private suspend fun syncAppearance(): Boolean {
        val key = prefs.deviceKey.first() ?: return true
        if (!prefs.appearancePending.first()) {
            repo.applyAppearance(api.getAppearance(key), null)
            return true
        }
        val local = prefs.appearance.first()
        try {
            val dto = AppearanceMapper.toDto(local, prefs.readAppearanceVersion())
            repo.applyAppearance(api.putAppearance(key, dto), local.updatedAt)
        } catch (e: HttpException) {
            val code = e.code()
            // Server errors, timeouts (408) and throttling (429) propagate.
            if (code !in 400..499 || code == 408 || code == 429) throw e
            Log.i("Guardian.AppearanceSync", LogFormat.format("PUT refused ($code); adopting the panel's appearance"))
            // Any other 4xx, for example 404 or 409, is taken as final, and the panel's copy is
            // applied under the local stamp.
            repo.applyAppearance(api.getAppearance(key), local.updatedAt)
        }
        // Every returning path yields true; failures surface only as exceptions.
        return true
    }

    /** The sync settings: the cooldown between periodic syncs, which takes effect at once when changed. */
    internal val settings get() = this
    internal val wallpaperCooldownMs = MutableStateFlow(DEFAULT_COOLDOWN_MS)

    /** What wakes the sync loop: a local change saved as pending, or the cooldown running out. */
    internal val triggers get() = this
    internal val events: Flow<Unit>
        get() = merge(repo.wallpaperChanged, flow { delay(wallpaperCooldownMs.value); emit(Unit) })

    /** The store's wallpaper flags, read from the saved appearance: the custom photo a screen shows (its file's bytes). */
    internal val ScreenViewModel.wallpaperImageBytes: Flow<ByteArray?>
        get() = prefs.appearance.map { a ->
            listOf(a.homeWallpaper, a.lockWallpaper).filterIsInstance<PhotoWallpaper>().firstOrNull()
                ?.let { File(it.path).takeIf(File::isFile)?.readBytes() }
        }

    /** True while a local appearance change has not reached the panel. */
    internal val ScreenViewModel.wallpaperDirty: Flow<Boolean> get() = prefs.appearancePending

    /** One sync pass; true once it completed (failures throw). */
    internal suspend fun refreshOnce(): Boolean = syncAppearance()

    /** Re-applies the saved appearance to the screens; returns the failure message, or null. */
    internal suspend fun applyWallpaperToScreen(): String? = repo.refreshWallpaper()

    companion object {
        /** The default pause between periodic syncs. */
        const val DEFAULT_COOLDOWN_MS = 15 * 60_000L

        /** One sync pass of [sync]. */
        suspend fun fetch(sync: AppearanceSync) = sync.syncAppearance()
    }
}
