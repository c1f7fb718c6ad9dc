package br.com.brasalix.kidsguardian.feature.launcher

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.blocking.LauncherAppearance
import app.di.HiltComponentActivity
import app.install.LockStateHolder
import app.install.SupervisorLockLauncher
import app.ui.GuardianViewModel
import app.ui.HomeActivityLambda
import app.ui.HomeLauncher
import app.ui.HomeLifecycleLambda
import app.ui.HomeViewModel
import app.ui.IconLoader
import app.ui.LauncherSlotLambda
import app.ui.ManualBlockCollector
import app.ui.OpenHelperFactory
import app.ui.homeScreenCoroutine
import app.uikit.GuardianTheme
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
    val personalizeViewModel: HomeViewModel by viewModels()

    fun guardianViewModel(): GuardianViewModel = homeViewModel

    /** The personalize view model, as the content frames ask for it. */
    fun personalizeViewModel(): HomeViewModel = personalizeViewModel

    /** The icon loader the tiles draw with (made in onCreate); its cache is pruned to the selected apps. */
    internal lateinit var iconLoader: State<IconLoader>
    internal fun iconLoader(): State<IconLoader> = iconLoader

    /** The gallery picker for a wallpaper photo; its result goes to the pending slot. */
    val photoPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        OpenHelperFactory(this).onActivityResult(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The home launcher is up from boot on, so it keeps the monitoring service running.
        ContextCompat.startForegroundService(this, Intent(this, MonitoringService::class.java))
        iconLoader = mutableStateOf(IconLoader(this))
        // The content once an appearance is known: HomeActivityLambda 1, which draws Content.
        @Suppress("UNCHECKED_CAST")
        setContent(content = composableLambdaInstance(1246708623, true, HomeActivityLambda(this, 1)) as @Composable () -> Unit)
        // Supervisor lock and manual block are watched while the launcher is started.
        lifecycleScope.launch { HomeLifecycleLambda(this@HomeActivity) }
        lifecycleScope.launch { homeScreenCoroutine(this@HomeActivity) }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { HomeLauncher(this@HomeActivity).run() }
    }

    /** Runs [block] each time the activity is started, cancelling it when stopped. */
    suspend fun repeatWhileStarted(block: suspend CoroutineScope.() -> Unit) = repeatOnLifecycle(Lifecycle.State.STARTED, block)

    suspend fun manualBlockCollector() = ManualBlockCollector(this)

    /**
     * The launcher in [appearance]: its theme around the home locals and the screen for the current mode
     * (LauncherSlotLambda 0, which draws HomeActivityLambda 0).
     */
    @Composable
    fun Content(appearance: LauncherAppearance) {
        @Suppress("UNCHECKED_CAST")
        GuardianTheme(appearance, rememberComposableLambda(-1927354466, true, LauncherSlotLambda(0, this, appearance)) as @Composable () -> Unit)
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
}
