package app.ui

import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.guardian.policy.DpmGateway
import app.blocking.InstalledApp
import app.blocking2.DeviceInfo
import app.blocking2.TransformedFlow as FilteredFlow
import app.install.EventSink
import app.install.ScreenViewModel
import app.install.LockStateHolder
import app.install.StateHolder
import app.install.SupervisorLock
import app.install.SupervisorLockController
import app.remote.lockoutStore
import app.remote.Refresher
import app.install2.WorkServiceBuilder
import app.settings.WallpaperRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.settings.PreferenceKeys
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import java.time.Duration
import java.time.Instant

/**
 * View model of the launcher host: exposes the combined launcher, block, update and navigation
 * state and enforces the launcher on foreign components.
 */
class GuardianViewModel(
    context: Context,
    val store: ScreenViewModel,
    val gw: DpmGateway,
    val prefs: WallpaperRepository,
    val maintenance: SupervisorLockController,
    val sink: EventSink,
    val deviceInfo: DeviceInfo,
    val requester: AppRequester,
    supervisorLock: SupervisorLock,
    screenStateHolder: TimestampSaver,
    manualBlock: LockStateHolder,
    updateState: StateHolder,
    val updateWork: WorkServiceBuilder,
) : ViewModel() {
    @Volatile
    var lastInstant: Instant? = null

    /** Whether supervisor-lock mode is on. */
    val supervisorActive: Flow<Boolean> = supervisorLock.lockedFlow

    val appContext: Context = context.applicationContext

    /** Our own package name. */
    val packageName: String = context.packageName

    val launcherState = combine(store.plan, store.descriptor, store.overrideFlag, LauncherStateTransform(this))

    val scheduleState = store.schedules.transformLatest(ScheduleTicker(0)).distinctUntilChanged()

    val scheduleActive = MappedFlow(scheduleState, 0).distinctUntilChanged()

    /** Set while a task started by [launchIfAllowed] runs. */
    val busy = MutableStateFlow(false)

    val busyState = busy.asStateFlow()

    /**
     * send suspends once the buffer is full. receiveAsFlow hands each event to a single collector,
     * not to all of them.
     */
    val events = Channel<Any>(Channel.BUFFERED)

    val eventFlow = SourceFlow(events.receiveAsFlow())

    val visibleApps = FilteredFlow(store.descriptor, 1).distinctUntilChanged()

    private val minuteTicks = SourceFlow(MinuteTicker())

    /**
     * minuteTicks re-evaluates the block state every minute even when no other input changes.
     */
    val blockState = combine(store.plan, store.schedule, store.tasks, manualBlock.active, minuteTicks, BlockStateTransform(this))

    val updateRequired = MutableStateFlow(false)

    /**
     * Because minuteTicks is combined in, the footer switches to the installing message after
     * installAt passes without a new pending value.
     */
    val updateNotice = combine(updateState.pending, updateRequired, minuteTicks) { pending, required, _ ->
        UpdateNoticeCollector(pending, required).collect()
    }

    val homeItems = MutableStateFlow<Map<String, Duration>>(emptyMap())

    val homeExtras = MutableStateFlow<List<InstalledApp>>(emptyList())

    val homeScreen = combine(homeItems, homeExtras, store.plan, store.descriptor, launcherState, HomeScreenTransform(this))

    val homeAppearance = combine(prefs.homeLayout, prefs.homeStyle, SetPairLambda)

    val destination = MutableStateFlow(Destination.Home)

    /**
     * Until the combined flow emits, currentDestination reads Home.
     */
    val currentDestination = combine(
        destination,
        store.controlAppsRelease.transformLatest(UnlockTransform(0)),
        MaintenanceRouteLambda,
    ).stateIn(viewModelScope, SharingStarted.Eagerly, Destination.Home)

    val overlay = MutableStateFlow<Any?>(null)

    val overlayState = overlay.asStateFlow()

    val alerts = store.alerts

    val notices = store.notices

    val kioskMode = prefs.kioskFlag

    val refresher = Refresher(RefreshTask(this))

    val unlockGate = GateRunner(
        GateSpec(Gate.Unlock.key, lockoutStore(prefs, "unlock"), null, UnlockRequest(this)),
        screenStateHolder::saveTimestamp,
    )

    val maintenanceGate = GateSpec(Gate.Maintenance.key, lockoutStore(prefs, "maintenance"), MaintenanceRequest(this), null)

    fun goHome() {
        navigateTo(Destination.Home)
    }

    /**
     * Runs [action] only while the unlock deadline lies in the future; otherwise navigates home.
     * @return true if [action] ran.
     */
    fun runIfNotExpired(action: () -> Unit): Boolean {
        val until = store.controlAppsRelease.value
        val now = Instant.now()
        // A null deadline counts as expired. A deadline equal to now also counts as expired, since
        // isBefore is strict.
        val ran = if (until != null && now.isBefore(until)) {
            action()
            true
        } else {
            false
        }
        // The expired path always navigates home, which also clears the overlay.
        if (!ran) {
            goHome()
        }
        return ran
    }

    /** Clears the overlay and switches to [dest]. */
    fun navigateTo(dest: Destination) {
        // Every navigation, including goHome, drops the current overlay.
        overlay.value = null
        destination.value = dest
    }

    /** Re-asserts the launcher against [component] unless enforcement is off or exempted. */
    suspend fun enforceOnComponent(component: ComponentName) {
        // These checks run in order: no device owner means nothing to reassert. The pause flag
        // suspends until the settings flow emits, and exempt prefs skip the reassert.
        if (!gw.isDeviceOwner()) return
        if (prefs.enforcementPaused.first()) return
        if (!prefs.isExempt()) {
            gw.setPersistentHome(component)
        }
    }

    /** Launches [action] unless a previous one is still running. */
    fun launchIfAllowed(action: suspend () -> Any) {
        // The compareAndSet claims busy atomically. A call made while busy is true is dropped, not
        // queued.
        if (!busy.compareAndSet(false, true)) {
            return
        }
        viewModelScope.launch(block = GuardedLaunch(this, action))
    }

    /** Our own package, which the launcher grid leaves out. */
    val ownPackage: String get() = packageName

    /** The single-flight launch's event channel and busy flag, under the names its step uses. */
    val eventChannel get() = events
    val manualFlag get() = busy
    val manualFlagView get() = busyState

    /** The screen shown (Maintenance falls back to Home once its window ends). */
    val mode get() = currentDestination

    fun navigate(screen: Screen) = navigateTo(screen)

    fun showMode(mode: HomeMode) = navigateTo(mode)

    fun back() = goHome()

    /** The code entry's last result message. */
    val codeMessage = MutableStateFlow<String?>(null)
    val messageFlow = codeMessage.asStateFlow()

    /** Set while an install-now request is queued, so repeated taps queue nothing. */
    val overrideUpdatePending = MutableStateFlow(false)

    val overrideFlag get() = overrideUpdatePending

    /** The update work's context and constraints. */
    val updates get() = updateWork

    /** Allows another install-now request two minutes after the last one. */
    suspend fun awaitInstallNow() = ResetFlagJob(this).resetFlag()

    /** Whether everything is released ("Liberar tudo"), and whether the launcher was left. */
    val unlockFlow = store.releaseAllFlow.asStateFlow()

    val maintenanceFlow = prefs.kioskFlag.map { !it }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The stored temporary-block strategy ("HIDE" or "SUSPEND"). */
    val limitPrefs: Flow<String?> = prefs.changes.map { it[PreferenceKeys.TEMP_BLOCK_STRATEGY_KEY] }

    fun setLimitStrategy(strategy: String) {
        viewModelScope.launch { registerCoroutine(this@GuardianViewModel, strategy) }
    }

    /** Releases every block, or re-activates them. */
    fun toggleReleaseAll() {
        if (store.releaseAllFlow.value) {
            store.releaseAllFlow.value = false
            maintenance.exitMaintenance()
        } else {
            store.releaseAllFlow.value = true
            // The set ReleaseReceiver.releaseAll releases: the managed hidden apps the catalog does not list.
            maintenance.enterMaintenance(store.managedHidden.value - store.descriptor.value.packageNames)
        }
    }

    /** Leaves the launcher for this boot (the system home takes over), or takes the home role back. */
    fun toggleLauncher() {
        viewModelScope.launch {
            if (prefs.isExempt()) {
                prefs.writeKey(PreferenceKeys.LEFT_LAUNCHER_BOOT_KEY, null)
                if (gw.isDeviceOwner()) gw.setPersistentHome(maintenance.homeComponent)
            } else {
                prefs.writeKey(PreferenceKeys.LEFT_LAUNCHER_BOOT_KEY, prefs.getBootCount())
                gw.setPersistentHome(null)
            }
        }
    }

    /** Allows USB debugging for an hour while the unlock lasts; returns the message to show. */
    fun requestUsbDebugging(): String? =
        if (runIfNotExpired(GuardianViewModelAction(this, 2))) "Depuração USB liberada por 1h." else null

    /** Usage per package and the pinned apps, as mostUsedAppsCoroutine writes them. */
    val usageFlow get() = homeItems
    val pinnedAppsFlow get() = homeExtras

    /** The home screen's inputs, under the names HomeScreen reads. */
    val apps = launcherState.map { it as? HomeUi ?: HomeUi.Empty }.stateIn(viewModelScope, SharingStarted.Eagerly, HomeUi.Empty)
    val message: Flow<String?> = blockState.map { it as String? }
    val updateStatus: Flow<UpdateState?> = combine(updateState.pending, updateNotice, UpdateState::of)
    val refreshTick: Flow<List<InstalledApp>> = store.descriptor.map { it.apps }
    val showFooter: Flow<Boolean> = store.overrideFlag
    val headerState: Flow<List<HomeTile>?> = homeScreen.map { it.ifEmpty { null } }
    val hidePlayStore: Flow<Boolean> = store.playStoreHidden
    /** A request is in flight: the popup's request action waits. */
    val pairing get() = busyState
    /** The code gate's outcomes and the request results, as popups. */
    val pinEvents: Flow<PinEvent> = eventFlow.map(::PinEvent)

    /** A launch changes the usage, so the next grid render recomputes the most-used panel. */
    fun onItemLaunched() {
        lastInstant = null
    }

    /** Recomputes the most-used panel once the grid has drawn, at most once a minute. */
    fun onGridRendered() {
        val now = Instant.now()
        val last = lastInstant
        if (last != null && now.isBefore(last.plus(TICK_INTERVAL))) return
        lastInstant = now
        viewModelScope.launch { mostUsedAppsCoroutine(this@GuardianViewModel, now) }
    }

    /** Asks the parents to release [pkg]; the result comes back as an event. */
    fun requestAccess(pkg: String) {
        val tile = apps.value.apps.firstOrNull { it.pkg == pkg } ?: HomeTile(pkg, pkg, null)
        launchIfAllowed { created(sendRequestCoroutine(this, tile)) }
    }

    /** Asks the parents for an app by name. */
    fun open(name: String) = launchIfAllowed { created(sendRawRequestCoroutine(this, name)) }

    fun onPersonalizeRequested() {
        ActionDispatcher(this, 4).invoke()
    }

    fun installUpdateNow() {
        ActionDispatcher(this, 3).invoke()
    }

    /**
     * This is the one-minute period used for minute-based ticking.
     */
    companion object { val TICK_INTERVAL: Duration = Duration.ofMinutes(1) }
}
