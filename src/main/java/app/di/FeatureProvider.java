/*
 * Builds the app's singleton objects one at a time, the binding picked by the id this provider was
 * made with. Dependencies that are themselves bindings are fetched through the component's
 * provider fields, so a binding built here receives the instances those providers hold rather than
 * new copies. Helper objects such as queues, syncs and registries are constructed inline and
 * belong to that one binding. The API client turns service interfaces into REST endpoints for the
 * syncers, the repositories and the DeviceApi and PairingApi bindings.
 */
package app.di;

import android.content.ComponentName;
import android.content.Context;

import app.blocking2.DeviceInfo;
import app.guardian.policy.DpmGateway;
import app.install.AppInventoryLoader;
import app.install.EventSink;
import app.install.EssentialPackageResolver;
import app.install.FileStateStore;
import app.install.InstantPrefsAccessor;
import app.install.LockStateHolder;
import app.install.MonitoringSync;
import app.install.LockPrecondition;
import app.install.PrefsBinding;
import app.install.ScreenViewModel;
import app.install.StateHolder;
import app.install.SupervisorLock;
import app.install.SupervisorLockController;
import app.install.SupervisorLockLauncher;
import app.net.ApiClient;
import app.net.GuardianSocket;
import app.pairing.PairingApi;
import app.reporting.MonitoringReportSink;
import app.pairing.PairingRepository;
import app.permission.PermissionChecker;
import app.selfupdate.SelfUpdater;
import app.settings.WallpaperRepository;
import app.ui.AppearanceApi;
import app.ui.AppearanceSync;
import app.ui.DeviceApi;
import app.ui.WallpaperApplier;

import br.com.brasalix.kidsguardian.feature.monitoring.ActivityLogApi;
import br.com.brasalix.kidsguardian.feature.monitoring.BlockStatusApi;
import br.com.brasalix.kidsguardian.feature.monitoring.BlockStatusSync;
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingQueue;
import br.com.brasalix.kidsguardian.feature.monitoring.IntegrityMonitor;
import br.com.brasalix.kidsguardian.feature.monitoring.ItemRegistry;
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringConfigApi;
import br.com.brasalix.kidsguardian.feature.monitoring.RulesSyncer;
import br.com.brasalix.kidsguardian.feature.monitoring.SocketClient;
import br.com.brasalix.kidsguardian.feature.monitoring.SocketSyncManager;
import br.com.brasalix.kidsguardian.feature.monitoring.SocketSyncManagerKt;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageEventReader;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageLedger;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageMonitor;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageQueue;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageSyncer;
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor;
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationQueue;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

import java.io.File;

import jalrezo.InstallHelper;

import storage.RemoteSource;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The singleton component's switching provider: each id builds one binding from the graph. SingletonComponentImpl
 * wraps every one in DoubleCheck, so each is built once. Ids no binding uses fail with the id.
 */
public final class FeatureProvider implements Provider {
    /**
     * The graph that owns this provider; its provider fields and modules supply the shared
     * dependencies built here.
     */
    private final SingletonComponentImpl component;
    /**
     * Chooses the case get() runs; it is fixed at construction, so each provider instance serves
     * one binding.
     */
    private final int id;

    public FeatureProvider(SingletonComponentImpl component, int id) {
        this.component = component;
        this.id = id;
    }

    /**
     * Reads the application context from Hilt's context module on every call; it is not cached
     * here.
     */
    private Context context() {
        return ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule);
    }

    /**
     * This helper and the three below fetch shared bindings through the component and cast the
     * result to its type.
     */
    private WallpaperRepository prefs() {
        return (WallpaperRepository) component.wallpaperRepositoryProvider.get();
    }

    private DpmGateway gateway() {
        return (DpmGateway) component.dpmGatewayProvider.get();
    }

    private ScreenViewModel store() {
        return (ScreenViewModel) component.screenViewModelProvider.get();
    }

    private ApiClient api() {
        return (ApiClient) component.apiClientProvider.get();
    }

    /** The parents' block status pass, run by the rules loop's device step and by socket sync requests. */
    private BlockStatusSync blockStatus() {
        // Built anew at each call, so case 11 and case 17 each hold their own BlockStatusSync over
        // the shared API client and preferences.
        return new BlockStatusSync(api().create(BlockStatusApi.class), prefs());
    }

    @Override
    public Object get() {
        // Cases are not in id order (15 and 18 follow 19); only the id decides which one runs.
        switch (id) {
            case 1:
                return new WallpaperRepository(context());
            case 2:
                return new DpmGateway(context());
            case 3:
                return new ScreenViewModel();
            case 4:
                // The lock-screen crash breaker's record, shared by the crash handler and the lock-screen launcher.
                return new FileStateStore(new File(context().getFilesDir(), "lock_screen_breaker"), new DeviceInfo(context(), 0));
            case 5:
                // The application's scope for background work that outlives screens.
                return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
            case 6:
                // Receives the SupervisorLock provider, not a lock, so the lock need not exist
                // when the monitor is built.
                return new ViolationMonitor(
                        context(), new ViolationQueue(new File(context().getFilesDir(), "violation_queue.json")),
                        component.supervisorLockProvider);
            case 7:
                return new UsageEventReader(context());
            case 8:
                // Reads usage through the same UsageEventReader binding as UsageSyncer in case 10.
                return new UsageMonitor(context(), store(), (UsageEventReader) component.usageEventReaderProvider.get(), new UsageLedger(prefs()));
            case 9:
                // The base URL is read once here, when the client is built; a later change of the
                // property does not reach this client.
                return new ApiClient(prefs(), app.config.BuildConfig.getAPI_BASE_URL());
            case 10:
                // Its upload queue is a file in the app's files directory, separate from the
                // violation queue of case 6.
                return new UsageSyncer(
                        context(),
                        (UsageEventReader) component.usageEventReaderProvider.get(),
                        new UsageQueue(new File(context().getFilesDir(), "usage_queue.json")),
                        api().create(ActivityLogApi.class),
                        prefs());
            case 11:
                // RemoteSource is a new wrapper over the shared preferences, owned by this syncer
                // alone.
                return new RulesSyncer(api().create(MonitoringConfigApi.class), new RemoteSource(prefs()), store(), blockStatus());
            case 12:
                // MonitoringSync gets the event sink provider, so the sink need not be built when
                // the lock is.
                return new SupervisorLock(
                        new PrefsBinding(prefs()),
                        new LockPrecondition(gateway(), prefs(), store()),
                        new MonitoringSync(component.eventSinkProvider),
                        new app.ui.ActionHandler(gateway(), 1),
                        new app.ui.ActionDispatcher(component.installHelperProvider.get(), 12));
            case 13:
                return new InstallHelper(context(), store());
            case 14:
                // Gets its own MonitoringSync over the same event sink provider as the supervisor
                // lock, wrapped for monitoring reports.
                return new SupervisorLockLauncher(
                        context(),
                        prefs(),
                        (FileStateStore) component.lockScreenBreakerProvider.get(),
                        new MonitoringReportSink(new MonitoringSync(component.eventSinkProvider)));
            case 16:
                // The ItemRegistry is created here and belongs to this monitor; the device
                // baseline comes from the component, and the event sink is fetched at once.
                return new IntegrityMonitor(
                        context(), gateway(), store(), prefs(), new ItemRegistry(), component.deviceBaseline(),
                        (EventSink) component.eventSinkProvider.get());
            case 17:
                // The socket sync passes are handed over as rules, appearance, then block status;
                // the AppearanceSync made here receives the shared WallpaperApplier binding.
                return new SocketSyncManager(SocketSyncManagerKt.socketSyncPasses(
                        (RulesSyncer) component.rulesSyncerProvider.get(),
                        new AppearanceSync(api().create(AppearanceApi.class), prefs(),
                                (WallpaperApplier) component.wallpaperApplierProvider.get(), store()),
                        blockStatus()));
            case 19:
                // Connects to the same base URL as the REST client and takes the API client's
                // token refresher and the shared socket sync manager.
                return new SocketClient(
                        new GuardianSocket(),
                        app.config.BuildConfig.getAPI_BASE_URL(),
                        prefs(),
                        api().getTokenRefresher(),
                        (InstallHelper) component.installHelperProvider.get(),
                        (SocketSyncManager) component.socketSyncManagerProvider.get());
            case 15:
                // One StateHolder, handed to SelfUpdater in case 28 through the component's
                // stateHolderProvider.
                return new StateHolder();
            case 18:
                // The home activity is named by a string, so renaming or moving that class is not
                // caught at compile time; DEBUG is the constant false from BuildConfig.
                return new SupervisorLockController(
                        gateway(),
                        store(),
                        new InstantPrefsAccessor(prefs()),
                        (kotlinx.coroutines.CoroutineScope) component.appScopeProvider.get(),
                        new ComponentName(context(), "br.com.brasalix.kidsguardian.feature.launcher.HomeActivity"),
                        app.config.BuildConfig.DEBUG);
            case 20:
                return new AppInventoryLoader(context(), gateway(), new EssentialPackageResolver(context()), store());
            case 21:
                return new LockStateHolder(prefs(), (SupervisorLock) component.supervisorLockProvider.get(), store());
            case 22:
                // Exposes the API client's DeviceApi as a binding of its own, so consumers need
                // not hold the client.
                return ((ApiClient) component.apiClientProvider.get()).create(DeviceApi.class);
            case 23:
                return new PairingRepository((PairingApi) component.pairingApiProvider.get(), prefs());
            case 25:
                return new PermissionChecker(context());
            case 26:
                return new WallpaperApplier(context(), prefs());
            case 28:
                return new SelfUpdater(context(), (StateHolder) component.stateHolderProvider.get());
            // Instant::now is passed as the clock, so the queue asks for the current time whenever
            // it needs one instead of keeping a fixed value.
            case 44:
                // The browsing log: the blocker service counts visits into it, the uploader sends them.
                return new BrowsingQueue(new File(context().getFilesDir(), "browsing_queue.json"), java.time.Instant::now);
            case 45:
                return ((ApiClient) component.apiClientProvider.get()).create(PairingApi.class);
            default:
                // AssertionError is an Error, so catch blocks for Exception do not swallow a bad
                // id.
                throw new AssertionError(id);
        }
    }
}
