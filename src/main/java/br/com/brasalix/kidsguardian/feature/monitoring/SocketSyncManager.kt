package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import app.install.ChangeListener
import app.remote.Refresher
import app.ui.AppearanceSync
import app.ui.sync
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import logging.LogFormat

/**
 * Runs the syncs the socket asks for: [SyncRequestHandler] adds scopes to [pendingScopes] and
 * sends a wakeup; each wakeup drains the set and runs each requested scope's pass once (ALL runs
 * every pass). [passes] holds one sync pass per scope.
 */
class SocketSyncManager(private val passes: Map<SyncScope, Refresher>) : ChangeListener {

    /** Scopes requested since the last run; guarded by its own monitor. */
    val pendingScopes: MutableSet<SyncScope> = LinkedHashSet()

    /** Conflated, so a burst of requests makes one run. */
    val wakeups = Channel<Unit>(Channel.CONFLATED)

    override fun start(scope: CoroutineScope) {
        scope.launch {
            for (wakeup in wakeups) {
                val scopes = synchronized(pendingScopes) { pendingScopes.toSet().also { pendingScopes.clear() } }
                runSync(this@SocketSyncManager, scopes, "socket")
            }
        }
    }

    companion object {
        /** Runs each pass of [scopes] in turn; a failing pass is logged and does not stop the others. */
        @JvmStatic
        suspend fun runSync(manager: SocketSyncManager, scopes: Set<SyncScope>, trigger: String) {
            val selected = if (SyncScope.ALL in scopes) manager.passes.keys else scopes
            // Scopes that share one pass (RULES and INSTALL) run it once.
            for ((scope, pass) in selected.mapNotNull { s -> manager.passes[s]?.let { s to it } }.distinctBy { it.second }) {
                try {
                    pass.refresh()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("Guardian.Socket", LogFormat.format("$trigger sync $scope failed"), e)
                }
            }
        }
    }
}

/**
 * One pass per scope [SyncRequestHandler] routes: the rules (whose pass also refreshes the install
 * window, so INSTALL shares it), the appearance, and the parents' block status.
 */
internal fun socketSyncPasses(rules: RulesSyncer, appearance: AppearanceSync, control: BlockStatusSync): Map<SyncScope, Refresher> {
    val rulesPass = Refresher(rules::syncNow)
    return linkedMapOf(
        SyncScope.RULES to rulesPass,
        SyncScope.APPEARANCE to Refresher { appearance.sync() },
        SyncScope.INSTALL to rulesPass,
        SyncScope.CONTROL to Refresher(control::syncNow),
    )
}

/** The socket events that always ask for a full sync. */
object SocketEventMap {
    @JvmField
    val FULL_SYNC_WIRES: Set<String> = DeviceActions.actions
}
