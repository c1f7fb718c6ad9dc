/*
 * Holds home-screen state: the launcher appearance, whether screen time locks the screen now, a
 * busy flag, a message line and a pending crop session. Appearance falls back to
 * LauncherAppearance.DEFAULT until the repository emits. The time-limit flag is recomputed from
 * the ScreenViewModel flows and a ticker. Several properties are aliases of the same flows, so a
 * write under any name changes one shared value.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.blocking.LauncherAppearance
import app.install.ScreenViewModel
import app.settings.WallpaperRepository
import app.time.ScreenTime
import app.wallpaper.render.WallpaperSlot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import java.time.Instant
import java.time.ZoneId

class HomeViewModel(
    private val prefs: WallpaperRepository,
    private val repo: WallpaperApplier,
    private val store: ScreenViewModel,
) : ViewModel() {
    /**
     * This is volatile, so a slot set on one thread is seen by reads on another. pendingPick and
     * pendingPhoto read and write this same field.
     */
    @Volatile
    var selectedSlot: WallpaperSlot? = null

    /** The slot a gallery pick is for, under the names the picker and its result use. */
    var pendingPick: WallpaperSlot?
        get() = selectedSlot
        set(value) { selectedSlot = value }
    var pendingPhoto by ::pendingPick

    internal val dataSource = repo.dataSource

    /**
     * This holds null until the repository's first emission.
     */
    private val prefsState = prefs.appearance.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val appearance: StateFlow<LauncherAppearance> = prefsState
        .map { it ?: LauncherAppearance.DEFAULT }
        .stateIn(viewModelScope, SharingStarted.Eagerly, LauncherAppearance.DEFAULT)

    // Re-evaluated whenever the screen-time inputs change or the ticker fires.
    val timeLimitReached: StateFlow<Boolean> = combine(
        store.config,
        store.schedule,
        store.unlockUntil,
        store.bypass,
        tickerFlow(),
    ) { _, _, _, _, _ -> isTimeLimitReached() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * busyState returns this same mutable flow, not a read-only view.
     */
    internal val busy = MutableStateFlow(false)
    val busyState get() = busy
    /**
     * message, messageState and requestResult are one flow. sendRequest, the photo-access refusal
     * and clearMessage all write to it.
     */
    internal val message = MutableStateFlow<String?>(null)
    val messageState get() = message
    /** The last request's result text; dismissing its dialog clears it. */
    internal val requestResult get() = message
    /**
     * pendingRequestState exposes this flow read-only, while pendingSlot exposes it writable.
     */
    private val pendingRequest = MutableStateFlow<CropSession?>(null)
    val pendingRequestState: StateFlow<CropSession?> = pendingRequest.asStateFlow()

    /**
     * Busy is cleared in finally, so a throwing submit never leaves the UI stuck as busy; the
     * exception still propagates and no message is set. A null result keeps any existing message.
     */
    internal suspend fun sendRequest(request: AppRequest) {
        busy.value = true
        val result = try {
            repo.submit(request)
        } finally {
            busy.value = false
        }
        if (result != null) {
            message.value = result
        }
    }

    /**
     * Bypass forces false. Otherwise the limit needs a config, no open unlock window, and either a
     * usage rule that excludes now or a budget limited to allowed apps. For example, with
     * unlockUntil ten minutes ahead the result is false whatever the rule says.
     */
    private fun isTimeLimitReached(): Boolean {
        if (store.bypass.value) return false
        val config = store.config.value
        val usage = store.schedule.value
        val now = Instant.now()
        val zone = ZoneId.systemDefault()
        // This is null when there is no unlock time or it has passed, and true only while now is
        // before it.
        val inWindow = store.unlockUntil.value
            ?.takeIf { now.isBefore(it) }
            ?.let { true }

        return config != null && inWindow == null &&
            ((usage != null && !ScreenTime.isWithinRule(usage, now, zone)) || config.budget.onlyAllowedApps)
    }

    /**
     * Returns false without a message when own photos are not both enabled and allowed. It posts a
     * message only when the time limit is what blocks access.
     */
    internal suspend fun checkPhotoAccess(): Boolean {
        val current = prefs.appearance.first()
        if (!current.ownPhotoEnabled || !current.ownPhotoAllowed) return false
        val reached = isTimeLimitReached()

        if (reached) {
            message.value = "Foto própria disponível quando o tempo de tela estiver liberado."
            return false
        }

        return true
    }

    /** A picked photo waiting for its crop, under the name the photo load writes it. */
    internal val pendingSlot get() = pendingRequest

    /** Decodes picked photos for the crop screen. */
    internal val photoStore get() = dataSource

    /** The screen-time limit is reached: saving is locked. */
    val limitState get() = timeLimitReached

    /** The parents allow an own photo as wallpaper. */
    val allowedState: StateFlow<Boolean> = appearance.map { it.ownPhotoEnabled && it.ownPhotoAllowed }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun cancelCrop() {
        pendingRequest.value = null
    }

    fun clearMessage() {
        message.value = null
    }

    /**
     * Edits go through the same busy and message path as requests.
     */
    internal suspend fun applyEdit(change: AppRequest) = sendRequest(change)
}
