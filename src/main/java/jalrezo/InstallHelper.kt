package jalrezo

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.install.ArmedTarget
import app.install.ChangeListener
import app.install.InstallTap
import app.install.ScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LogFormat
import java.time.Instant

/**
 * The Play Store install manager. A [pendingCheck] waits for the store's install window; when
 * that window offers the Play Store and its package is not installed yet, it opens the package's
 * market page and checks that the Play Store came to the front. A [statusCheck] follows the
 * window's package until it is installed or the window ends. Both are asked for again after a
 * supervisor-lock release (app.ui.ActionDispatcher kind 12).
 */
class InstallHelper(
    @JvmField val context: Context,
    @JvmField val viewModel: ScreenViewModel,
) : ChangeListener {

    val pendingCheck = MutableSharedFlow<Unit>(0, 1, BufferOverflow.DROP_OLDEST)

    val statusCheck = MutableSharedFlow<Unit>(0, 1, BufferOverflow.DROP_OLDEST)

    override fun start(scope: CoroutineScope) {
        // A newer request replaces the one still running.
        scope.launch { pendingCheck.collectLatest { openPending() } }
        scope.launch { statusCheck.collectLatest { checkStatus() } }
    }

    private suspend fun openPending() {
        val window = InstallStateLoader(this)() ?: return
        val pkg = window.targetPackage
        if (!window.showPlayStore || !Instant.now().isBefore(window.until) || context.getVersionCodeOrNull(pkg) != null) return
        if (!MarketPageOpener(this, pkg)()) return
        // The blocker service taps the page's install button while the install is armed.
        InstallTap.pending.value = ArmedTarget(SystemClock.elapsedRealtime(), "$pkg@${window.opened}", pkg, null)
        val shown = VendingCheckDelayed(this)()
        Log.i(TAG, LogFormat.format("market page for $pkg: ${if (shown) "in front" else "not shown"}"))
    }

    private suspend fun checkStatus() {
        val version = ScopedInvoker(InstallStatusPoller(this))() ?: return
        Log.i(TAG, LogFormat.format("install window package installed (version $version)"))
    }

    private companion object {
        const val TAG = "Guardian.JalreZo"
    }
}

/**
 * Polls every 2 s, while the install window is open, until its package is installed; returns
 * the installed version code, or null when there is no window or it ends first.
 */
class InstallStatusPoller(private val host: InstallHelper) {
    suspend operator fun invoke(): Any? {
        while (true) {
            val window = host.viewModel.installState.value ?: return null
            host.context.getVersionCodeOrNull(window.targetPackage)?.let { return it }
            if (!Instant.now().isBefore(window.until)) return null
            delay(2_000L)
        }
    }
}
