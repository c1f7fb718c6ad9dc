package app.ui

import android.util.Log
import app.ui.AppearanceMapper
import app.install.ChangeListener
import app.install.ScreenViewModel
import logging.LogFormat
import app.settings.WallpaperRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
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
    private val store: ScreenViewModel,
) : ChangeListener {
    override fun start(scope: CoroutineScope) {
        // start returns at once; the sync runs in the given scope on the IO dispatcher, so
        // exceptions rethrown below reach that scope.
        scope.launch(Dispatchers.IO) {
            syncAppearance()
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

    companion object {
        /** One sync pass of [sync]. */
        suspend fun fetch(sync: AppearanceSync) = sync.syncAppearance()
    }
}
