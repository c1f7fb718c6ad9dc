package br.com.brasalix.kidsguardian.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.blocking.LauncherAppearance
import app.di.HiltComponentActivity
import app.pairing.PairingViewModel
import app.ui.ScreenLambda
import app.uikit.GuardianTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The Guardian's own screens (pairing, permissions wizard, status, required update) in one
 * Navigation-Compose graph; pairing comes first.
 */
@AndroidEntryPoint
class MainActivity : HiltComponentActivity() {

    private val pairingViewModel: PairingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GuardianTheme(LauncherAppearance.DEFAULT) {
                val navController = rememberNavController()
                NavHost(navController, startDestination = "pairing", builder = ScreenLambda(this, pairingViewModel, navController, 1))
            }
        }
    }
}
