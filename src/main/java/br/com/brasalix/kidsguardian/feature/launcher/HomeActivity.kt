package br.com.brasalix.kidsguardian.feature.launcher

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.blocking.LauncherAppearance
import br.com.brasalix.kidsguardian.feature.updates.UpdateWorker
import app.di.HiltComponentActivity
import app.install.LockStateHolder
import app.install.SupervisorLockLauncher
import app.install2.AppUtils
import app.ui.GuardianViewModel
import app.ui.HomeLauncher
import app.ui.HomeLifecycleLambda
import app.ui.HomeScreen
import app.ui.HomeViewModel
import app.ui.MaintenanceScreen
import app.ui.ManualBlockCollector
import app.ui.OpenHelperFactory
import app.ui.PersonalizeScreen
import app.ui.Screen
import app.ui.ScreenLambda
import app.ui.homeScreenCoroutine
import app.uikit.GuardianTheme
import app.wallpaper.render.WallpaperSlot
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The HOME launcher: the child's app grid, the parent's code entry, the maintenance panel and
 * personalization, switched by the launcher view model's mode.
 */
@AndroidEntryPoint
class HomeActivity : HiltComponentActivity() {

    @Inject lateinit var lockLauncher: SupervisorLockLauncher

    @Inject lateinit var manualBlock: LockStateHolder

    /** The launcher view model (grid, code gates, maintenance). */
    val homeViewModel: GuardianViewModel by viewModels()

    /** The personalize view model (appearance, wallpapers, photo picks). */
    val launcherViewModel: HomeViewModel by viewModels()

    fun guardianViewModel(): GuardianViewModel = homeViewModel

    /** The icon loader the tiles draw with; its cache is pruned to the selected apps. */
    private val launcherPolicy by lazy { androidx.compose.runtime.mutableStateOf(app.ui.IconLoader(this)) }
    internal fun getLauncherPolicy(): androidx.compose.runtime.State<app.ui.IconLoader> = launcherPolicy

    /** The gallery picker for a wallpaper photo; its result goes to the pending slot. */
    val photoPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        OpenHelperFactory(this).onActivityResult(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The home launcher is up from boot on, so it keeps the monitoring service running.
        ContextCompat.startForegroundService(this, Intent(this, MonitoringService::class.java))
        setContent {
            val appearance by launcherViewModel.appearance.collectAsState()
            Content(appearance)
        }
        // Supervisor lock and manual block are watched while the launcher is started.
        lifecycleScope.launch { HomeLifecycleLambda(this@HomeActivity) }
        lifecycleScope.launch { homeScreenCoroutine(this@HomeActivity) }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { HomeLauncher(this@HomeActivity).run() }
    }

    /** Runs [block] each time the activity is started, cancelling it when stopped. */
    suspend fun l(block: suspend CoroutineScope.() -> Unit) = repeatOnLifecycle(Lifecycle.State.STARTED, block)

    suspend fun manualBlockCollector() = ManualBlockCollector(this)

    @Composable
    fun Content(appearance: LauncherAppearance) {
        GuardianTheme(appearance) {
            val mode by homeViewModel.mode.collectAsState()
            when (mode) {
                Screen.Home -> {
                    val popup = remember { mutableStateOf<app.ui.HomePopup?>(null) }
                    HomeScreen(homeViewModel, { tile -> ScreenLambda(homeViewModel, ::launchApp, popup, 0)(tile) }, ::openGuardianMain)
                }
                Screen.CodeEntry -> AppUtils.showCodeEntry(homeViewModel)
                Screen.Maintenance -> MaintenanceScreen(
                    homeViewModel,
                    (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
                    ::openGuardianMain,
                    { launchIntent(Intent(Settings.ACTION_SETTINGS)) },
                    {
                        WorkManager.getInstance(this).enqueue(
                            OneTimeWorkRequest.Builder(UpdateWorker::class.java).setConstraints(homeViewModel.updates.constraints).build(),
                        )
                    },
                )
                Screen.Personalize -> PersonalizeScreen(launcherViewModel, ::pickPhotoFor, homeViewModel::back, homeViewModel)
            }
        }
    }

    /** Starts [intent]; false when nothing can handle it. */
    fun launchIntent(intent: Intent): Boolean =
        try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.w("Guardian.Home", "no activity for $intent", e)
            false
        }

    /** Opens the app [pkg]; false when it has no launcher entry or cannot start. */
    fun launchApp(pkg: String): Boolean {
        val intent = packageManager.getLaunchIntentForPackage(pkg) ?: return false
        return launchIntent(intent)
    }

    /** Opens the Guardian's own screens (pairing, permissions, status). */
    fun openGuardianMain() {
        launchIntent(Intent().setClassName(packageName, "br.com.brasalix.kidsguardian.ui.MainActivity"))
    }

    /** Picks a gallery photo for the wallpaper [slot]. */
    fun pickPhotoFor(slot: WallpaperSlot) {
        launcherViewModel.selectedSlot = slot
        photoPicker.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
