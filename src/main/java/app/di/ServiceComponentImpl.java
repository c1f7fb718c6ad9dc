package app.di;

import android.content.Context;

import app.blocking2.AppBlockerServiceEntryPoint;
import app.blocking2.DeviceInfo;
import app.blocking2.PackageStateController;
import app.blocking2.PlayStoreWindow;
import app.guardian.policy.DpmGateway;
import app.install.AppInventoryLoader;
import app.install.BrowserPackageResolver;
import app.install.ChangeListener;
import app.install.Coordinator;
import app.install.EventSink;
import app.install.InstantPrefsAccessor;
import app.install.LockStateHolder;
import app.install.ScreenViewModel;
import app.install.StateHolder;
import app.install.SupervisorLock;
import app.install.SupervisorLockController;
import app.install.SupervisorLockLauncher;
import app.install2.ComponentDispatcher;
import app.net.ApiClient;
import app.selfupdate.SelfUpdater;
import app.selfupdate.UpdateLauncher;
import app.settings.WallpaperRepository;
import app.ui.AppearanceApi;
import app.ui.AppearanceSync;
import app.ui.WallpaperApplier;

import br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService;
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingLogApi;
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingLogUploader;
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingQueue;
import br.com.brasalix.kidsguardian.feature.monitoring.DeviceHeartbeatApi;
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService;
import br.com.brasalix.kidsguardian.feature.monitoring.OverlayController;
import br.com.brasalix.kidsguardian.feature.monitoring.PolicyPublisher;
import br.com.brasalix.kidsguardian.feature.monitoring.RulesSyncer;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageEventReader;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageMonitor;
import br.com.brasalix.kidsguardian.feature.monitoring.UsageSyncer;
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationMonitor;
import br.com.brasalix.kidsguardian.feature.siren.SirenController;

import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringServiceEntryPoint;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This component implements both service entry points itself. Its only state is the singleton
 * component.
 */
public final class ServiceComponentImpl
        implements AppBlockerServiceEntryPoint, MonitoringServiceEntryPoint, ServiceComponent, GeneratedComponent {
    public final SingletonComponentImpl singletonComponent;

    public ServiceComponentImpl(SingletonComponentImpl singletonComponentImpl) {
        this.singletonComponent = singletonComponentImpl;
    }

    @Override
    public final void injectAppBlockerAccessibilityService(AppBlockerAccessibilityService service) {
        service.store = (ScreenViewModel) singletonComponent.screenViewModelProvider.get();
        service.rules = ((RulesSyncer) singletonComponent.rulesSyncerProvider.get()).getRules();
        service.browsers = new BrowserPackageResolver(
                ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));
        service.browsing = (BrowsingQueue) singletonComponent.browsingQueueProvider.get();
    }

    /** The monitoring service's heartbeat, usage monitor, store and the background components it starts. */
    @Override
    public final void injectMonitoringService(MonitoringService service) {
        SingletonComponentImpl c = singletonComponent;
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(c.applicationContextModule);
        ScreenViewModel store = (ScreenViewModel) c.screenViewModelProvider.get();
        WallpaperRepository prefs = (WallpaperRepository) c.wallpaperRepositoryProvider.get();
        service.heartbeat = new ComponentDispatcher(prefs, ((ApiClient) c.apiClientProvider.get()).create(DeviceHeartbeatApi.class));
        service.usageMonitor = (UsageMonitor) c.usageMonitorProvider.get();
        service.store = store;
        Set<ChangeListener> components = new LinkedHashSet<>();
        components.add(service.usageMonitor);
        components.add((ChangeListener) c.usageSyncerProvider.get());
        components.add((ChangeListener) c.rulesSyncerProvider.get());
        components.add((ChangeListener) c.socketSyncManagerProvider.get());
        components.add((ChangeListener) c.socketClientProvider.get());
        components.add((ChangeListener) c.installHelperProvider.get());
        components.add((ChangeListener) c.integrityMonitorProvider.get());
        components.add(c.deviceBaseline());
        // The catalog: hydrates the store, publishes the launchable apps and re-publishes them on package changes.
        components.add(new Coordinator((AppInventoryLoader) c.appInventoryLoaderProvider.get(), store,
                new InstantPrefsAccessor(prefs), (SupervisorLockController) c.supervisorLockControllerProvider.get()));
        // The supervisor-lock monitoring: brings the lock screen up whenever the lock is held.
        components.add(new Coordinator(context, (SupervisorLock) c.supervisorLockProvider.get(), store,
                (SupervisorLockLauncher) c.supervisorLockLauncherProvider.get()));
        components.add(new PlayStoreWindow((DpmGateway) c.dpmGatewayProvider.get(), store));
        components.add(new PlayStoreWindow(context, store, (EventSink) c.eventSinkProvider.get()));
        components.add(new PlayStoreWindow(context, (LockStateHolder) c.lockStateHolderProvider.get(), store));
        components.add(new SirenController(context, store, new OverlayController(context, (DpmGateway) c.dpmGatewayProvider.get())));
        // The policy: the synced rules, usage, unlock and control state become store.schedule and store.plan.
        components.add(new PolicyPublisher(
                (RulesSyncer) c.rulesSyncerProvider.get(),
                service.usageMonitor, store, prefs, (ViolationMonitor) c.eventSinkProvider.get(),
                (UsageEventReader) c.usageEventReaderProvider.get(),
                context.getPackageName()));
        components.add(new PackageStateController(
                context, (DpmGateway) c.dpmGatewayProvider.get(), store, new InstantPrefsAccessor(prefs), prefs,
                (EventSink) c.eventSinkProvider.get(), new DeviceInfo(context, 0)));
        components.add(new UpdateLauncher((SelfUpdater) c.selfUpdaterProvider.get(), (StateHolder) c.stateHolderProvider.get()));
        components.add(new AppearanceSync(
                ((ApiClient) c.apiClientProvider.get()).create(AppearanceApi.class), prefs,
                (WallpaperApplier) c.wallpaperApplierProvider.get(), store));
        components.add(new BrowsingLogUploader(
                (BrowsingQueue) c.browsingQueueProvider.get(),
                ((ApiClient) c.apiClientProvider.get()).create(BrowsingLogApi.class),
                prefs,
                ((UsageSyncer) c.usageSyncerProvider.get()).getConnectedFlow()));
        service.components = components;
    }
}
