@file:JvmName("PersonalizeSections")

package app.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.blocking.FontOption
import app.blocking.GradientWallpaper
import app.blocking.IconTheme
import app.blocking.ThemeStyle
import app.blocking.WallpaperFrame
import app.blocking2.DeviceInfo
import app.wallpaper.render.CropStrategy
import app.wallpaper.render.WallpaperSlot
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.time.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The slot a photo is picked for. */
typealias UploadDestination = WallpaperSlot

@Composable
fun PersonalizeBarContent(onCancel: () -> Unit, onConfirm: () -> Unit, enabled: Boolean, scheme: ColorScheme) =
    PersonalizeBar(onCancel, onConfirm, enabled, scheme)

@Composable
fun themeChips(selected: IconTheme, onSelect: (IconTheme) -> Unit) = ThemeChips(selected, onSelect)

@Composable
fun fontRow(font: FontOption, selected: Boolean, onSelect: () -> Unit) = FontRow(font, selected, onSelect)

/** The photo option is dimmed when no gallery is available. */
@Composable
fun wallpaperPicker(
    theme: IconTheme,
    selected: WallpaperFrame,
    showCustomPhotoOption: Boolean,
    galleryAvailable: Boolean,
    enabled: Boolean,
    onSelect: (GradientWallpaper) -> Unit,
    onPickPhotoClick: () -> Unit,
) = WallpaperPicker(theme, selected, showCustomPhotoOption, !galleryAvailable, enabled, onSelect, onPickPhotoClick)

/** The personalization changes, as the requests the view model sends. */
object LauncherEvent {
    object Personalization {
        fun ChangeTheme(theme: IconTheme) = Theme(theme)
        fun ChangeFont(font: FontOption) = Font(font)
        fun ChangeIconStyle(style: ThemeStyle) = Icons(style)
        fun ChangeWallpaper(slot: WallpaperSlot, frame: WallpaperFrame) = Wallpaper(slot, frame)
    }
}

/** Imports the cropped photo of [session] and sets it on its slot. */
internal fun PersonalizePhotoApply(viewModel: HomeViewModel, session: CropSession, crop: CropStrategy): suspend () -> Unit =
    { photoUploadCoroutine(viewModel, UploadRequest(session.slot, session.uri, null), crop) }

/** Decodes a picked photo at screen size for cropping; null when it cannot be read. */
internal suspend fun DeviceInfo.decode(uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    val (width, height) = screenSize()
    runCatching { decodeBitmap(uri, width, height, null) }.getOrNull()
}

/** An event from the requests view model (a request's or a code's outcome) as a popup. */
fun Any?.toPopup(): HomePopup = PinEvent(this).let { if (it.isError) HomePopup.PinError(it.message) else HomePopup(null, it.message, null) }

/** The id a created request's status is asked under; events that are not created requests have none. */
val Any?.launchId: String? get() = (this as? HomePopup.AppRequestCreated)?.launchId

/** A request's state on the parents' panel: CREATED waits for an answer. */
enum class AppRequestStatus(private val text: String) {
    CREATED("Pedido enviado aos responsáveis."),
    APPROVED("Pedido aprovado pelos responsáveis."),
    DENIED("Pedido recusado pelos responsáveis.");

    fun toPopup() = HomePopup(null, text, null)
}

/** A request the panel recorded under [launchId]; it shows as [message]. */
class AppRequestSent(override val launchId: String, private val message: String) : HomePopup.AppRequestCreated {
    override fun toString() = message
}

/** A request's outcome [result], as the request created under the id the panel gave it (if any). */
internal fun GuardianViewModel.created(result: Any): Any = requester.lastRequestId?.let { AppRequestSent(it, result.toString()) } ?: result

/** The panel's current status of request [launchId]; null when it can't be read. */
suspend fun GuardianViewModel.getStatus(launchId: String?): AppRequestStatus? {
    val device = prefs.deviceId.firstOrNull() ?: return null
    val status = try {
        requester.api.getAppRequest(device, launchId ?: return null).status
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    return AppRequestStatus.entries.firstOrNull { it.name.equals(status, ignoreCase = true) }
}

/**
 * Shows each request outcome (a launch's raw result, [GuardianViewModel.events]) in [popup]; a created request's popup
 * follows its status every tick until it is no longer CREATED, as PersonalizeScreen does. It runs on the main handler,
 * whose clock the ticks follow.
 */
internal suspend fun GuardianViewModel.followRequests(popup: MutableState<HomePopup?>) = withContext(Dispatchers.Main) {
    events.receiveAsFlow().collect { event ->
        popup.value = event.toPopup()
        val id = event.launchId ?: return@collect
        while (true) {
            delay(GuardianViewModel.TICK_INTERVAL)
            val status = getStatus(id) ?: continue
            popup.value = status.toPopup()
            if (status != AppRequestStatus.CREATED) break
        }
    }
}

/** Opens a crop session for a photo picked for a slot. */
internal class PhotoPicks(private val viewModel: HomeViewModel) {
    suspend fun personalize(uri: Uri, slot: WallpaperSlot) = PersonalizePhotoLoad(viewModel, uri, slot)()
}

internal val HomeViewModel.wallpapers get() = PhotoPicks(this)

/** Imports the pending photo cropped to [rect] (source pixels) and sets it on its slot. */
fun HomeViewModel.confirmCrop(rect: Rect) {
    val session = pendingSlot.value ?: return
    pendingSlot.value = null
    val w = session.bitmap.width.toFloat()
    val h = session.bitmap.height.toFloat()
    val crop = CropStrategy(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h)
    viewModelScope.launch(block = PersonalizePhotoAction(this, session, crop))
}

/** Sends a personalization change (theme, font, icons, wallpaper). */
fun HomeViewModel.edit(change: AppRequest) {
    viewModelScope.launch(block = PersonalizeEditAction(this, change))
}

fun HomeViewModel.onEvent(change: AppRequest) = edit(change)

