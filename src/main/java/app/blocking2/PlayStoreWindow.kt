/*
 * Runs one of three background jobs, chosen by which constructor built the object. Kind 0
 * recomputes Play Store visibility whenever any of five store flows changes; kinds 1 and 2 pass
 * this object to the app-update and manual-block watchers. extra is reused per kind, so it must
 * only be read as the type its kind stored. In kind 0, applyWindow picks a target state, hides or
 * shows the Play Store through the gateway, publishes the resulting hidden flag, and logs only
 * when the state text changes.
 */
package app.blocking2

import android.content.Context
import android.util.Log
import app.blocking3.MaintenanceWindows
import app.blocking3.VisibilityState
import app.blocking3.WindowClosed
import app.blocking3.WindowType
import app.guardian.policy.DpmGateway
import app.install.ChangeListener
import app.install.BlockGate
import app.install.EventSink
import app.install.NamedCoroutines
import app.install.ScreenViewModel
import logging.LogFormat
import br.com.brasalix.kidsguardian.feature.monitoring.enforceManualBlock
import br.com.brasalix.kidsguardian.feature.monitoring.watchAppUpdates
import java.time.Instant
import java.time.ZoneId
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate

/**
 * Background job picked by its constructor: drives the Play Store's visibility from the
 * active window, or runs the app-update or manual-block watch.
 */
class PlayStoreWindow : ChangeListener {
    val kind: Int
    val source: Any
    val store: ScreenViewModel

    // The gate, the sink, or the last logged Play Store state, depending on the kind.
    var extra: Any? = null

    constructor(context: Context, gate: BlockGate, store: ScreenViewModel) {
        kind = 2
        source = context
        extra = gate
        this.store = store
    }

    constructor(context: Context, store: ScreenViewModel, sink: EventSink) {
        kind = 1
        source = context
        this.store = store
        extra = sink
    }

    constructor(gateway: DpmGateway, store: ScreenViewModel) {
        kind = 0
        source = gateway
        this.store = store
    }

    override fun start(scope: CoroutineScope) {
        when (kind) {
            0 -> NamedCoroutines.launch(scope, "PlayStoreWindow", Dispatchers.Default) {
                // The combined values are discarded; the flows only act as triggers, and
                // applyWindow reads each current value itself. conflate drops intermediate
                // triggers while a run is still busy.
                combine(
                    store.manualFlag,
                    store.untilFlow,
                    store.installWindow,
                    store.schedule,
                    store.overrideFlag,
                ) { _, _, _, _, _ -> }
                    .conflate()
                    .collect {
                        applyWindow(now = Instant.now(), zone = ZoneId.systemDefault())
                    }
            }

            1 -> NamedCoroutines.launch(scope, "AppUpdates", EmptyCoroutineContext) {
                watchAppUpdates(this@PlayStoreWindow)
            }

            else -> NamedCoroutines.launch(scope, "ManualBlock", Dispatchers.IO) {
                enforceManualBlock(this@PlayStoreWindow)
            }
        }
    }

    fun applyWindow(now: Instant, zone: ZoneId) {
        val defaultStart = MaintenanceWindows.windowStart
        val defaultEnd = MaintenanceWindows.windowEnd
        val schedule = store.schedule.value
        val manualEnabled = store.manualFlag.value
        // An install window counts only while now is in [opened, until). With opened 10:00 and
        // until 10:30, this yields 10:30 at 10:15 and null at 10:30.
        val pendingInstallEnd = store.installWindow.value
            ?.takeIf { !now.isBefore(it.opened) && now.isBefore(it.until) }?.until
        // untilFlow wins; the install window's end is used only when untilFlow is null.
        val untilTime =
            listOf(store.untilFlow.value, pendingInstallEnd).filterNotNull().firstOrNull()

        // Priority order: an active until time opens an install window, then a manual block closes
        // the store, then a valid custom schedule decides, and otherwise the default maintenance
        // hours apply.
        val target = when {
            untilTime != null && now.isBefore(untilTime) -> VisibilityState(WindowType.INSTALL_WINDOW)
            manualEnabled -> WindowClosed
            // A schedule whose start equals its end is treated as absent and falls through to the
            // default hours.
            schedule?.windowStart != null && schedule.windowEnd != null &&
                schedule.windowStart != schedule.windowEnd -> {
                // Being within the schedule's rule closes the store; outside the rule it is
                // visible as an update window.
                if (app.install2.AppUtils.isWithinRule(schedule, now, zone))
                    WindowClosed
                else
                    VisibilityState(WindowType.UPDATE_WINDOW)
            }
            else -> {
                val time = now.atZone(zone).toLocalTime()
                // Visible from defaultStart inclusive up to defaultEnd exclusive, so at exactly
                // defaultEnd the store closes.
                if (time.isBefore(defaultStart) || !time.isBefore(defaultEnd))
                    WindowClosed
                else
                    VisibilityState(WindowType.UPDATE_WINDOW)
            }
        }

        // overrideFlag forces visibility even when the target is closed.
        val wantVisible = target is VisibilityState || store.overrideFlag.value
        val gateway = source as DpmGateway
        val alreadyHidden = gateway.isApplicationHidden(PLAY_STORE)
        // setHidden is called only when the current hidden state disagrees with the wanted
        // visibility, so an already-correct state costs a single query.
        if (alreadyHidden == wantVisible && !gateway.setHidden(PLAY_STORE, !wantVisible)) {
            Log.w(
                TAG,
                LogFormat.format("play store: wanted ${if (wantVisible) "visible" else "hidden"} but setHidden failed"),
                null,
            )
        }

        // Re-reads the state after the attempt, so the published flag and the log show what the
        // gateway reports even if setHidden failed.
        val actualHidden = gateway.isApplicationHidden(PLAY_STORE)
        val visible = !actualHidden
        store.playStoreHidden.value = actualHidden
        val reason = (target as? VisibilityState)?.reason
        val state =
            if (visible != wantVisible)
                "play store: ${if (visible) "visible" else "hidden"} (wanted ${if (wantVisible) "visible" else "hidden"})"
            else if (actualHidden) "play store: hidden"
            else "play store: visible (${reason?.label ?: "release all"})"
        // Logs only on change; extra starts as null for this kind, so the first computed state is
        // always logged.
        if (state != extra as String?) {
            extra = state
            Log.i(TAG, LogFormat.format(state))
        }
    }

    private companion object {
        const val TAG = "Guardian.PlayStoreWindow"
        const val PLAY_STORE = "com.android.vending"
    }
}
