package app.install

import android.content.Context
import app.blocking.AppDescriptor
import app.settings.PreferenceKeys
import com.google.gson.Gson
import br.com.brasalix.kidsguardian.feature.monitoring.MonitorSetup
import java.time.Instant
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Serves two roles, chosen by the constructor:
 *   - kind 0 glues [InstantPrefsAccessor], [ScreenViewModel],
 *     [AppInventoryLoader] and [SupervisorLockController] together: it
 *     hydrates the store from persisted state and syncs the essentials.
 *   - kind 1 holds a context, a [SupervisorLock] and a
 *     [SupervisorLockLauncher] and starts the supervisor-lock monitoring.
 */
internal class Coordinator : ChangeListener {
    /**
     * 0 or 1, fixed by the constructor. The Any-typed fields are cast per role, so refresh or
     * syncEssentials on a kind 1 instance throws ClassCastException.
     */
    internal val kind: Int
    internal val catalog: Any
    internal val store: ScreenViewModel
    internal val persistence: Any
    internal val maintenance: Any

    internal constructor(
        catalog: AppInventoryLoader,
        store: ScreenViewModel,
        persistence: InstantPrefsAccessor,
        maintenance: SupervisorLockController,
    ) {
        this.kind = 0
        this.catalog = catalog
        this.store = store
        this.persistence = persistence
        this.maintenance = maintenance
    }

    internal constructor(
        context: Context,
        lock: SupervisorLock,
        store: ScreenViewModel,
        launcher: SupervisorLockLauncher,
    ) {
        this.kind = 1
        // In kind 1, catalog holds the context, persistence the lock and maintenance the launcher.
        this.catalog = context
        this.persistence = lock
        this.store = store
        this.maintenance = launcher
    }

    override fun start(scope: CoroutineScope) {
        // Kind 0 syncs the catalog in the caller's context; any other kind starts monitoring on
        // Dispatchers.IO.
        when (kind) {
            0 -> {
                val task = CatalogSyncJob(this, scope)
                NamedCoroutines.launch(handle = scope, tag = "Catalog", context = EmptyCoroutineContext, block = task)
            }
            else -> {
                NamedCoroutines.launch(
                    handle = scope,
                    tag = "SupervisorLock",
                    context = Dispatchers.IO,
                    block = MonitorSetup(this),
                )
            }
        }
    }

    /**
     * Field-hydration — re-reads the persisted UI fields into the store,
     * schedules or runs the pending maintenance release, and sets the
     * persistent home when the app is device owner and not locked out or paused.
     */
    suspend fun refresh() {
        val persistence = persistence as InstantPrefsAccessor
        val prefs = persistence.prefs
        store.releaseAllFlow.value = prefs.releaseAll.first()
        val last = persistence.readInstant()
        store.unlockUntil.value = last
        store.managedHidden.value = prefs.managedHidden.first()
        store.bootMatched.value = prefs.isSameBootCount()
        // A release stored for this boot (the crash breaker's, or the launcher left) keeps the Home unpinned.
        store.setDismissed(store.bootMatched.value)

        val maintenance = maintenance as SupervisorLockController
        val target = persistence.readStoredInstant()
        if (target != null) {
            // A target at or before now counts as due and is released at once; a later one is
            // saved and waited on.
            val future = Instant.now().isBefore(target)
            val context = EmptyCoroutineContext
            val handle = maintenance.scope
            if (!future) {
                NamedCoroutines.launch(handle = handle, tag = "Maintenance", context = context, block = { LockReleaseTask(maintenance).run() })
            } else {
                maintenance.store.debuggingRelease.value = target
                // Cancels any earlier expiry job so only one expiry task stays scheduled.
                maintenance.unlockJob?.cancel()
                maintenance.unlockJob = NamedCoroutines.launch(
                    handle = handle,
                    tag = "Maintenance",
                    context = context,
                    block = { UnlockExpiryTask(maintenance, target).run() },
                )
            }
        }

        val mgr = maintenance.lockManager
        // The persistent home is set only for a device owner that is neither locked out nor
        // paused.
        if (mgr.isDeviceOwner() && maintenance.store.lockout.value?.let { Instant.now().isBefore(it) } != true && !maintenance.store.paused.value) {
            mgr.setPersistentHome(maintenance.homeComponent)
        }
    }

    /**
     * Loads [AppDescriptor] from the catalog, writes the essentials set back
     * to the prefs when it changed, and folds it into the
     * [ScreenViewModel.descriptor] flow.
     */
    suspend fun syncEssentials() {
        val prefs = (persistence as InstantPrefsAccessor).prefs
        val persisted = prefs.readBaselineSet()
        // The catalog load and filtering run on Dispatchers.Default.
        val (descriptor, finalSet) = withContext(Dispatchers.Default, EssentialsFilter(this, persisted))
        if (finalSet != persisted) {
            // Written only when the set changed; an empty set stores null instead of an empty JSON
            // list.
            prefs.writeKey(PreferenceKeys.KEY_ESSENTIALS_JSON, if (finalSet.isEmpty()) null else Gson().toJson(finalSet.toList()))
        }
        // The descriptor carries the filtered set, not the essentials the catalog returned.
        store.descriptor.value = AppDescriptor(descriptor.apps, finalSet)
    }
}
