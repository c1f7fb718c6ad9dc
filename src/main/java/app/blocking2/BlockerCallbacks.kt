/*
 * Packs many unrelated one-argument callbacks into one function-reference type. invoke casts its
 * argument and dispatches on variant, and each target casts the bound receiver to the type it
 * expects, such as the accessibility service, the home activity, a view model or a continuation.
 * Receiver and variant must therefore be paired correctly when an instance is built; a mismatch
 * only fails with ClassCastException when it is invoked. Several targets just launch work in a
 * view model's scope and return at once, while the last branch runs a suspending call on the
 * caller's continuation.
 */
package app.blocking2

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.viewModelScope
import app.install.AllowedApps
import app.install.AppCatalog
import logging.LogFormat
import app.ui.AppInfo
import app.ui.CodeViewModel
import app.ui.IconLoader
import app.ui.LoginViewModel
import app.ui.PersonalizeViewModel
import app.ui.RequestsViewModel
import app.ui.SettingsItem
import app.wallpaper.render.CropStrategy
import app.wallpaper.render.WallpaperSlot
import br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import br.com.brasalix.kidsguardian.feature.monitoring.DeviceBaseline
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/** Bound one-argument references; [variant] selects the target. */
class BlockerCallbacks(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val variant: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (variant) {
            0 -> getFriendlyName(p1 as String)
            1 -> launchApp(p1 as String)
            2 -> pickWallpaperPhoto(p1 as WallpaperSlot)
            3 -> sendRequest(p1 as AppInfo)
            4 -> getVersionCode(p1 as String)
            5 -> submitLoginCode(p1 as String)
            6 -> cropPhotoTo(p1 as CropStrategy)
            7 -> saveSettingsItem(p1 as SettingsItem)
            8 -> verifyCode(p1 as String)
            9 -> isSystemFlagged(p1 as String)
            10 -> isAllowed(p1 as String)
            11 -> onFailed(p1 as Throwable?)
            else -> collectExcusedSet(p1 as Continuation<Any?>)
        }

    // Falls back to the package name when the package is unknown.
    private fun getFriendlyName(packageName: String): String {
        val service = receiver as AppBlockerAccessibilityService
        return try {
            // MATCH_UNINSTALLED_PACKAGES also finds packages that were uninstalled with their data
            // kept, so a label can still be shown for them.
            service.packageManager
                .getApplicationLabel(service.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES))
                .toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    private fun launchApp(packageName: String): Any {
        val home = receiver as HomeActivity
        val launchIntent = home.packageManager.getLaunchIntentForPackage(packageName)
        // The result is whatever the activity's launchIntent returns, or false when the package
        // has no launcher entry, so the returned type depends on the branch.
        return if (launchIntent != null) home.launchIntent(launchIntent) else false
    }

    private fun pickWallpaperPhoto(slot: WallpaperSlot) {
        val home = receiver as HomeActivity
        // The slot is stored before the picker opens so the picker's result can be tied to it. It
        // is reset on failure so that no stale slot is left behind.
        home.personalizeViewModel.pendingPhoto = slot
        runCatching {
            home.photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
            .onFailure { e ->
                home.personalizeViewModel.pendingPhoto = null
                Log.w(TAG_HOME, LogFormat.format("photo picker unavailable"), e)
            }
    }

    private fun sendRequest(app: AppInfo) {
        val viewModel = receiver as RequestsViewModel
        // Hands the submission to launchIfAllowed instead of launching it directly; this method
        // returns at once and yields no result.
        viewModel.launchIfAllowed { viewModel.submitRequest(app) }
    }

    private fun getVersionCode(pkg: String) = (receiver as IconLoader).versionCode(pkg)

    private fun submitLoginCode(code: String) {
        val viewModel = receiver as LoginViewModel
        // Fire-and-forget: the login attempt runs in the view model's scope, outlives this call,
        // and its outcome is not returned to the caller.
        viewModel.viewModelScope.launch { viewModel.submitCode(code) }
    }

    private fun cropPhotoTo(strategy: CropStrategy) {
        val viewModel = receiver as PersonalizeViewModel
        // Takes the pending request and clears it before launching. A repeated call with no new
        // request therefore does nothing, and each request is cropped at most once.
        viewModel.pendingRequest.value?.let { request ->
            viewModel.pendingRequest.value = null
            viewModel.viewModelScope.launch { viewModel.personalizePhotoAction(request, strategy) }
        }
    }

    private fun saveSettingsItem(item: SettingsItem) {
        val viewModel = receiver as PersonalizeViewModel
        // Launched in the view model's scope, so the save finishes after this call returns.
        viewModel.viewModelScope.launch { viewModel.personalizeSaveAction(item) }
    }

    private fun verifyCode(code: String) {
        val viewModel = receiver as CodeViewModel
        // Same fire-and-forget pattern as the login path, but bound to the code-verification view
        // model.
        viewModel.viewModelScope.launch { viewModel.submitCode(code) }
    }

    // True for system apps and updated system apps (FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP).
    private fun isSystemFlagged(pkg: String): Boolean {
        val context = receiver as Context
        return try {
            (context.packageManager.getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES).flags and 129) != 0
        } catch (error: PackageManager.NameNotFoundException) {
            // An unknown package counts as not system-flagged instead of throwing.
            false
        }
    }

    private fun isAllowed(packageName: String): Boolean {
        val allowed = (receiver as AppCatalog).allowedApps
        // Tried in order: this app itself, a fixed package name, the shared system list, the
        // essential set, and finally a per-package system-app check; the first match
        // short-circuits the rest.
        return packageName == allowed.context.packageName ||
            packageName == "com.example.kidsapp" ||
            packageName in AllowedApps.SYSTEM_PACKAGES ||
            packageName in allowed.getEssentialPackages() ||
            allowed.isSystemApp(packageName)
    }

    /**
     * Cancels the bound continuation with the given error; a null error cancels it without a
     * cause.
     */
    private fun onFailed(err: Throwable?) {
        (receiver as kotlinx.coroutines.CancellableContinuation<*>).cancel(err)
    }

    // Runs the suspending call on the caller's continuation.
    private fun collectExcusedSet(continuation: Continuation<Any?>): Any? {
        val baseline = receiver as DeviceBaseline
        val block: suspend () -> Any? = { baseline.collectExcusedSet() }
        // Returns COROUTINE_SUSPENDED when collectExcusedSet suspends, and the value later arrives
        // through the continuation. Otherwise the result is returned directly, so callers must
        // handle both.
        return block.startCoroutineUninterceptedOrReturn(continuation)
    }

    private companion object {
        const val TAG_HOME = "Guardian.Home"
    }
}
