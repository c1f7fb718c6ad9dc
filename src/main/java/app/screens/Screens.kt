package app.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.pairing.PairingViewModel
import app.permissions.PermissionsWizardScreen
import app.ui.ActionHandler
import br.com.brasalix.kidsguardian.feature.updates.UpdateWorker

// The Guardian's nav destinations: the pairing and permissions screens, joined by route.

/** Once paired, the permissions wizard. */
@Composable
fun PairingScreen(context: Context, viewModel: PairingViewModel, nav: NavHostController) =
    app.pairing.PairingScreen(onPaired = { nav.navigate("wizard") }, viewModel = viewModel)

/** Each permission opens its settings screen; once all are granted, the status screen. */
@Composable
fun WizardScreen(nav: NavHostController, context: Context) =
    PermissionsWizardScreen(onFinished = { nav.navigate("status") }, onRequestPermission = { ActionHandler(context, 2)(it) })

/** Unpairing goes back to pairing. */
@Composable
fun StatusScreen(nav: NavHostController) = app.permissions.StatusScreen(onUnpaired = { nav.navigate("pairing") })

/** "Atualizar" queues the install-now update, as the launcher footer does. */
@Composable
fun UpdateRequiredScreen() {
    val context = LocalContext.current
    app.permissions.UpdateRequiredScreen(onUpdate = {
        val request = OneTimeWorkRequest.Builder(UpdateWorker::class.java).setInputData(workDataOf("install_now" to true)).build()
        WorkManager.getInstance(context).enqueueUniqueWork("guardian_update_install_now", ExistingWorkPolicy.KEEP, request)
    })
}
