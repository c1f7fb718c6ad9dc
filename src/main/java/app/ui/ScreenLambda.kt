/*
 * Holds two callbacks in one class, chosen by kind, with their inputs passed untyped and cast on
 * use. Kind 0 handles a tap on a home tile: it looks up the package's block state, shows a popup
 * explaining the block, and otherwise tries to launch the app, showing an error popup if the
 * launch fails. Any other kind registers the host's pairing, wizard, status and update-required
 * routes on a NavGraphBuilder.
 */
package app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.blocking.BlockReason
import app.blocking.HiddenBlock
import app.blocking.TemporaryBlock
import app.ui.BlockTimeUtils.formatTime
import app.ui.BlockTimeUtils.nextUnlock
import app.pairing.PairingViewModel
import app.screens.PairingScreen
import app.screens.StatusScreen
import app.screens.UpdateRequiredScreen
import app.screens.WizardScreen
import java.time.Instant
import java.time.ZoneId

/**
 * Two lambda bodies selected by [kind]: 0 handles a tap on a home tile, any other value builds
 * the nav graph of the host.
 */
internal class ScreenLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind) {
            // For kind 0, first is the GuardianViewModel, second is the launch function and third
            // holds the popup state.
            0 -> {
                val tile = p1 as HomeTile
                val viewModel = first as GuardianViewModel
                val pkg = tile.pkg
                // The tile → popup decision, then the launch fallback.
                val store = viewModel.store
                // A package with no entry in the block state, or no state at all, gets no reason
                // and goes straight to launching.
                val state = store.state.value?.states?.get(pkg)
                // A hidden app always reads as APP_BLOCKED. Only a temporary block carries its own
                // reason.
                val reason = when (state) {
                    is TemporaryBlock -> state.reason
                    is HiddenBlock -> BlockReason.APP_BLOCKED
                    else -> null
                }
                val appName = tile.label
                val popup = reason?.let { r ->
                    val limits = store.limits.value
                    val now = Instant.now()
                    val zone = ZoneId.systemDefault()
                    val message = when (r) {
                        BlockReason.TIME_LIMIT_REACHED -> "O tempo de uso de hoje acabou."
                        // If nextUnlock finds no time, the message leaves out the unlock hour.
                        BlockReason.OUTSIDE_TIME_WINDOW -> nextUnlock(limits, now, zone)
                            ?.let { "Está fora do horário. Libera às ${formatTime(it, zone)}." }
                            ?: "Está fora do horário."
                        BlockReason.APP_BLOCKED -> "Bloqueado pelos responsáveis."
                        BlockReason.APP_LIMIT_REACHED -> "O limite deste app acabou por hoje."
                        BlockReason.TASK_BLOCK -> "Conclua a tarefa pendente primeiro."
                        BlockReason.SIREN_ACTIVE -> "Sirene ativa. Atenda primeiro."
                        BlockReason.UPDATE_REQUIRED -> "Atualização necessária."
                        BlockReason.PENDING_APPROVAL -> "Aguardando aprovação dos responsáveis."
                    }
                    // Only reasons in CODE_REASONS let the popup offer a request for this tile.
                    HomePopup(appName, message, requestFor = if (r in CODE_REASONS) tile else null)
                }
                val stateHolder = third as MutableState<HomePopup?>
                // The launch is tried only when there is no block popup. A false return from it
                // shows the could-not-open popup instead.
                if (popup != null) stateHolder.value = popup else if (!(second as (String) -> Boolean)(pkg)) stateHolder.value = HomePopup(appName, "Não foi possível abrir $appName.", requestFor = null)
            }
            else -> {
                // For this kind, first is the Context, second is the PairingViewModel and third is
                // the NavHostController used by the screens.
                val nav = p1 as NavGraphBuilder
                val context = first as Context
                val pairing = second as PairingViewModel
                val navController = third as NavHostController
                nav.composable("pairing") { PairingScreen(context, pairing, navController) }
                nav.composable("wizard") { WizardScreen(navController, context) }
                nav.composable("status") { StatusScreen(navController) }
                nav.composable("update_required") { UpdateRequiredScreen() }
            }
        }
    }
}
