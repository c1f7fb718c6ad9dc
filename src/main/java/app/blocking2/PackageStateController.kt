/*
 * Reconciles installed packages with the current plan by hiding or suspending them through the
 * policy gateway, then records the outcome back into the view model and preferences. Each change
 * to the plan, suppression flag, managed hidden set, descriptor, locally blocked set or
 * block-action preference starts one pass. Passes write managedHidden and blocked, which starts
 * another pass; that pass settles once nothing differs. lastAllowed carries the desired set from
 * one pass to the next, so that a foreground package that newly enters it sends the user to the
 * home screen.
 */
package app.blocking2

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import app.blocking.HiddenBlock
import app.blocking.JalreZo
import app.blocking.StorePackages
import app.blocking.TemporaryBlock
import app.guardian.policy.DpmGateway
import app.install.ChangeListener
import app.install.NamedCoroutines
import app.install.EventSink
import app.install.InstantPrefsAccessor
import app.install.ScreenViewModel
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import com.google.gson.Gson
import logging.LogFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Applies the hide/suspend policy to the installed packages and returns to the
 * home screen when the foreground app has just entered the plan's managed set.
 */
class PackageStateController(
    private val context: Context,
    private val gateway: DpmGateway,
    private val store: ScreenViewModel,
    private val persistence: InstantPrefsAccessor,
    private val prefs: WallpaperRepository,
    private val sink: EventSink,
    private val deviceInfo: DeviceInfo,
) : ChangeListener {
    /**
     * Desired set from the previous pass. It starts empty, so on the first pass every desired
     * package counts as newly entered.
     */
    private var lastAllowed: Set<String> = emptySet()

    override fun start(scope: CoroutineScope) {
        NamedCoroutines.launch(scope, "PackageState", Dispatchers.Main) {
            // The combined values are thrown away and only act as triggers. applyPolicy reads each
            // flow's current value itself, and collect runs one pass at a time on Main.
            combine(
                store.plan, store.suppressFlow, store.managedHidden, store.descriptor, store.blocked,
            ) { _, _, _, _, _ -> }
                .combine(prefs.blockAction) { _, strategy -> strategy }
                .collect { strategy -> reconcileOnce(strategy) }
        }
    }

    /**
     * Swallowing all failures except cancellation keeps the collect loop alive, so the next
     * emission retries the whole pass.
     */
    internal suspend fun reconcileOnce(strategy: BlockAction) {
        try {
            applyPolicy(strategy)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, LogFormat.format("reconcile pass failed"), e)
        }
    }

    internal suspend fun applyPolicy(strategy: BlockAction) {
        // Without a plan nothing is touched and lastAllowed keeps its old value.
        val plan = store.plan.value ?: return
        val suppress = store.suppressFlow.value
        val hiddenManaged = store.managedHidden.value
        val state = store.descriptor.value
        val blockedLocal = store.blocked.value
        // Never block our own package or the kiosk launcher.
        val exempt = (state.essentials + blockedLocal) +
            context.packageName + KIOSK_PACKAGE
        // Example: states {a: HiddenBlock, b: JalreZo, c: TemporaryBlock} with c in blocked gives
        // desired {a}. While suppressed, desired is empty, so lifting suppression makes every
        // desired package new again.
        val desired =
            if (suppress) emptySet() else plan.states.filterValues { it !is JalreZo }.keys - exempt

        // Managed-hidden and planned packages are unioned in so that packages missing from the app
        // list are still visited and can be unhidden.
        val installedPkgs = state.apps.mapTo(mutableSetOf()) { it.pkg } + hiddenManaged + plan.states.keys
        // Play Store packages are left untouched.
        val protected = StorePackages.PLAY_STORE_PACKAGES
        val hostScope = installedPkgs - protected

        val hide = mutableSetOf<String>()
        val unhide = mutableSetOf<String>()
        // Packages that stay hidden after this pass.
        val hiddenSet = mutableSetOf<String>()
        val suspend = mutableSetOf<String>()
        val unsuspend = mutableSetOf<String>()
        for (pkg in hostScope) {
            // Suppressed, excluded or unplanned packages count as JalreZo, which is neither
            // hidden nor suspended.
            val st = if (suppress || pkg in exempt) JalreZo else (plan.states[pkg] ?: JalreZo)
            // HiddenBlock is always hidden, while TemporaryBlock is hidden only under HIDE and
            // suspended only under SUSPEND.
            val want = st is HiddenBlock || (st is TemporaryBlock && strategy == BlockAction.HIDE)
            val wantSuspend = st is TemporaryBlock && strategy == BlockAction.SUSPEND
            val isHidden = gateway.isApplicationHidden(pkg)
            if (want != isHidden) {
                // If unhiding fails, the package is still hidden, so it stays in hiddenSet and is
                // still tracked. If hiding fails, it is left out and retried on a later pass.
                if (gateway.setHidden(pkg, want)) {
                    if (want) hide += pkg else unhide += pkg
                } else if (isHidden) {
                    hiddenSet += pkg
                }
            }
            // Together with the failure branch above, hiddenSet ends as every package this pass
            // leaves hidden.
            if (want && (isHidden || pkg in hide)) {
                hiddenSet += pkg
            }
            // A failed lookup counts as not suspended, so a package that should be suspended is
            // still queued for suspension.
            val suspended = try {
                gateway.policyManager.isPackageSuspended(gateway.adminComponent, pkg)
            } catch (e: PackageManager.NameNotFoundException) {
                false
            } catch (e: RuntimeException) {
                false
            }
            if (wantSuspend && !suspended) suspend += pkg
            if (!wantSuspend && suspended) unsuspend += pkg
        }
        // setSuspended returns the packages it could not change. Only the rest count as changed in
        // the log.
        val failedSuspend = if (suspend.isEmpty()) emptySet() else gateway.setSuspended(suspend, true)
        val failedUnsuspend = if (unsuspend.isNotEmpty()) gateway.setSuspended(unsuspend, false) else emptySet()
        val newlySuspended = suspend - failedSuspend
        val newlyUnsuspended = unsuspend - failedUnsuspend
        // Log only when something actually changed.
        val changed = newlySuspended.isNotEmpty() || hide.isNotEmpty() ||
            newlyUnsuspended.isNotEmpty() || unhide.isNotEmpty()
        if (changed) {
            Log.i(TAG, LogFormat.format(
                "blocked: suspended=" + formatPackages(newlySuspended) + ", hidden=" + formatPackages(hide) +
                    ", unsuspended=" + formatPackages(newlyUnsuspended) + ", unhidden=" + formatPackages(unhide)
            ))
        }
        val newlyAllowed = desired - lastAllowed
        lastAllowed = desired
        // Sending failures minus those already blocked adds only new entries. Once in blocked,
        // they become exempt on the next pass.
        withContext(Dispatchers.Default) {
            recordOutcome(hiddenSet, hiddenManaged, failedSuspend - blockedLocal)
        }

        if (newlyAllowed.isNotEmpty()) {
            // Prefer the tracked foreground app; fall back to UsageStats.
            val fg = store.foregroundFlow.value?.takeIf { it in newlyAllowed } ?: foregroundFromUsage()
            if (fg != null && fg in newlyAllowed) {
                Log.i(TAG, LogFormat.format("home: fg=$fg"))
                // A failed home launch is ignored so that the pass still completes.
                runCatching {
                    context.startActivity(
                        Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }
    }

    /**
     * Records the packages left hidden as the managed hidden set (stored, so a later pass can
     * unhide them), and adds the packages that could not be suspended to the locally blocked set.
     */
    private suspend fun recordOutcome(hidden: Set<String>, managedHidden: Set<String>, notSuspendable: Set<String>) {
        // Writing only on a real change avoids a needless preference write and a retriggered pass.
        // Sorting keeps the stored JSON stable.
        if (hidden != managedHidden) {
            store.managedHidden.value = hidden
            prefs.writeKey(PreferenceKeys.MANAGED_HIDDEN_JSON_KEY, Gson().toJson(hidden.sorted()))
        }
        if (notSuspendable.isNotEmpty()) store.blocked.value = store.blocked.value + notSuspendable
    }

    /** The last package resumed in the past two hours that has not been paused since. */
    private fun foregroundFromUsage(): String? = runCatching {
        val usm = deviceInfo.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // 2 × 60 × 60,000 ms = 7,200,000 ms, which is two hours.
        val events = usm.queryEvents(now - 2 * 60 * 60_000L, now)
        val ev = UsageEvents.Event()
        var last: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(ev)
            // Example: resumed A, resumed B, paused A leaves B. Resumed A, paused A leaves null.
            // Any failure of the query also yields null through getOrNull.
            if (ev.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                last = ev.packageName
            } else if (ev.eventType == UsageEvents.Event.ACTIVITY_PAUSED &&
                ev.packageName == last
            ) {
                last = null
            }
        }
        last
    }.getOrNull()

    private companion object {
        private const val TAG = "Guardian.PackageState"
        private const val KIOSK_PACKAGE = "com.example.kidsapp"
    }
}

/** Package names for the log, sorted: "[a,b]". */
internal fun formatPackages(packages: Set<String>): String = packages.sorted().joinToString(",", "[", "]")
