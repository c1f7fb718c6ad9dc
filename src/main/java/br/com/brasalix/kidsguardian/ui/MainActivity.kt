package br.com.brasalix.kidsguardian.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.di.HiltComponentActivity
import app.di.SingletonComponentImpl
import app.pairing.PairingViewModel
import app.settings.WallpaperRepository
import app.ui.ScreenContent
import app.ui.ScreenLambda
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * The Guardian's own screens (pairing, permissions wizard, status, required update) in one
 * Navigation-Compose graph; pairing comes first. They are drawn in the launcher's appearance.
 */
@AndroidEntryPoint
class MainActivity : HiltComponentActivity() {

    internal val pairingViewModel: PairingViewModel by viewModels()

    /** The app's stored settings (the appearance the screens are themed with). */
    val prefs: WallpaperRepository by lazy {
        ((application as GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl)
            .wallpaperRepositoryProvider.get() as WallpaperRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ScreenContent(6, this) }
    }
}

/** The navigation graph of the [MainActivity] it is shown in. */
@Composable
fun GuardianApp() {
    val activity = LocalContext.current as MainActivity
    val navController = rememberNavController()
    NavHost(navController, startDestination = "pairing", builder = ScreenLambda(activity, activity.pairingViewModel, navController, 1))
}
