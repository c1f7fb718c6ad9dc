package app.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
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

/** A view model of the app's graph (the activity's Hilt factory), kept by the destination's back-stack entry. */
@Composable
private inline fun <reified VM : ViewModel> graphViewModel(): VM =
    viewModel(factory = (LocalContext.current as ComponentActivity).defaultViewModelProviderFactory)

/** Once paired, the permissions wizard. */
@Composable
fun PairingScreen(context: Context, viewModel: PairingViewModel, nav: NavHostController) =
    app.pairing.PairingScreen(onPaired = { nav.navigate("wizard") }, viewModel = viewModel)

/** Each permission opens its settings screen; once all are granted, the status screen. */
@Composable
fun WizardScreen(nav: NavHostController, context: Context) =
    PermissionsWizardScreen(onFinished = { nav.navigate("status") }, onRequestPermission = { ActionHandler(context, 2)(it) }, viewModel = graphViewModel())

/** Unpairing goes back to pairing, which asks for a new code (the activity's pairing view model starts over). */
@Composable
fun StatusScreen(nav: NavHostController) {
    val pairing: PairingViewModel = viewModel(LocalContext.current as ComponentActivity)
    app.permissions.StatusScreen(onUnpaired = { pairing.restart(); nav.navigate("pairing") }, viewModel = graphViewModel())
}

/** "Atualizar" queues the install-now update, as the launcher footer does. */
@Composable
fun UpdateRequiredScreen() {
    val context = LocalContext.current
    app.permissions.UpdateRequiredScreen(onUpdate = {
        val request = OneTimeWorkRequest.Builder(UpdateWorker::class.java).setInputData(workDataOf("install_now" to true)).build()
        WorkManager.getInstance(context).enqueueUniqueWork("guardian_update_install_now", ExistingWorkPolicy.KEEP, request)
    })
}
