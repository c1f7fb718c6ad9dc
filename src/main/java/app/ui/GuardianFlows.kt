package app.ui

import android.content.Intent
import android.os.UserManager
import android.provider.Settings
import app.blocking.AppDescriptor
import app.install.NamedCoroutines
import app.install.SupervisorLockController
import app.install.UnlockExpiryTask
import kotlin.coroutines.EmptyCoroutineContext
import app.blocking.ConfigEntry
import app.blocking.DevicePlan
import app.blocking.InstalledApp
import app.blocking.ScreenTimeRule
import app.blocking2.PeriodicEmitter as MinutePeriodicEmitter
import app.blocking3.BlockMode
import app.blocking3.LockState
import app.data.SecureStore
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

// The launcher view model's flow steps, under the names GuardianViewModel gives them.

/** Plan + catalog + Play Store override → the launcher grid state. */
internal fun LauncherStateTransform(vm: GuardianViewModel): suspend (DevicePlan, AppDescriptor, Boolean) -> Any? =
    { plan, apps, override -> ownPackageCheck(plan, apps, override, vm) }

/** Emits an instant, then null once it is reached. */
internal fun ScheduleTicker(kind: Int): suspend FlowCollector<Instant?>.(Instant?) -> Unit =
    { value -> @Suppress("UNCHECKED_CAST") TimedEmission(kind)(this as FlowCollector<Any?>, value) }

internal fun UnlockTransform(kind: Int) = ScheduleTicker(kind)

/** Index 0: whether the instant flow currently holds a value. */
internal fun MappedFlow(flow: Flow<Instant?>, index: Int): Flow<Boolean> = flow.map { it != null }

/** The launcher's one-shot event and tick flows. */
internal typealias SourceFlow = CollectorWrapper

/** Ticks at once and then every minute. */
internal fun MinuteTicker(): suspend FlowCollector<Any?>.() -> Unit = { MinutePeriodicEmitter(this).run() }

/** The block status line, re-evaluated on every input and tick. */
internal fun BlockStateTransform(vm: GuardianViewModel): suspend (DevicePlan?, ScreenTimeRule?, Instant?, BlockMode, Any?) -> Any? =
    { plan, rule, until, mode, _ -> BlockStatusCheck(vm)(plan, rule, until, mode, Unit) }

/** Usage + pinned apps + plan + catalog + grid → at most five suggestions (empty when that fails). */
internal fun HomeScreenTransform(vm: GuardianViewModel): suspend (Map<String, Duration>, List<InstalledApp>, DevicePlan?, AppDescriptor, Any?) -> List<AppInfo> =
    { usage, pinned, plan, apps, ui -> runCatching { suggestApps(usage, plan, apps, (ui as HomeUi).apps, pinned) }.getOrElse { emptyList() } }

/** Runs [action] as the single in-flight launch: its result goes out as an event, then busy clears. */
internal fun GuardedLaunch(vm: GuardianViewModel, action: suspend () -> Any): suspend CoroutineScope.() -> Unit =
    { loadingFlagCoroutine(vm, action) }

/** Refreshes the launcher's state: the store re-reads and its collectors re-evaluate. */
internal fun RefreshTask(vm: GuardianViewModel): suspend () -> Unit = { vm.store.emitEvent() }

/** The code gates. */
internal typealias Gate = LockMode
internal val LockMode.key: LockState get() = purpose
internal typealias GateRunner = LockoutScheduler

internal fun GateSpec(
    key: LockState,
    toggle: SecureStore,
    onWrong: (suspend (String) -> Unit)?,
    onFailure: (suspend (Instant, Boolean, Int) -> Unit)?,
) = LockoutGuard(key, toggle, onWrong ?: {}, onFailure ?: { _, _, _ -> })

/** A wrong maintenance code is reported to the parent panel. */
internal fun MaintenanceRequest(vm: GuardianViewModel): suspend (String) -> Unit = MaintenanceCodeWriter(vm)::write

/** A failed unlock attempt is reported with its failure count, and whether it locked the gate. */
internal fun UnlockRequest(vm: GuardianViewModel): suspend (Instant, Boolean, Int) -> Unit = { at, locked, count ->
    vm.sink.recordTamper(ConfigEntry(if (locked) "unlock_locked" else "unlock_code", count.toString(), at, null))
}

/** The maintenance panel's actions: 0 the Guardian status, 1 the system settings, 2 USB debugging for an hour. */
internal class MaintenanceAction(private val vm: GuardianViewModel, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> vm.appContext.startActivity(
                Intent().setClassName(vm.packageName, "br.com.brasalix.kidsguardian.ui.MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            1 -> vm.appContext.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            else -> {
                val controller = vm.maintenance
                val until = Instant.now().plus(SupervisorLockController.HOURLY_INTERVAL)
                controller.lockManager.clearRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES)
                controller.store.debuggingRelease.value = until
                // The release ends through the same expiry task a restored release uses.
                controller.unlockJob?.cancel()
                controller.unlockJob = NamedCoroutines.launch(controller.scope, "Maintenance", EmptyCoroutineContext) {
                    controller.settings.saveInstant(until)
                    UnlockExpiryTask(controller, until).run()
                }
            }
        }
    }
}

internal typealias GuardianViewModelAction = MaintenanceAction

/** The launcher host's view model, under the names its screens and callbacks use. */
typealias LauncherViewModel = GuardianViewModel
typealias RequestsViewModel = GuardianViewModel

/** Applies the photo picked for [slot]. */
suspend fun HomeViewModel.applyPick(uri: android.net.Uri, slot: app.wallpaper.render.WallpaperSlot) = personalize(uri, slot)
