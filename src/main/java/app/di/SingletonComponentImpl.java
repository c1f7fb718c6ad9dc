package app.di;

import android.content.BroadcastReceiver;

import app.guardian.policy.DpmGateway;
import app.install.EventSink;
import app.install.SupervisorLockLauncher;
import app.install.AppInventoryLoader;
import app.install.ScreenViewModel;
import app.install.SupervisorLock;
import app.install.SupervisorLockController;
import app.install2.ComponentDispatcher;
import app.install2.WorkServiceBuilder;
import app.selfupdate.SelfUpdater;
import app.settings.LegacyPrefsMigrator;
import app.settings.WallpaperRepository;

import br.com.brasalix.kidsguardian.KidsGuardianApp;
import br.com.brasalix.kidsguardian.feature.boot.BootReceiver;
import br.com.brasalix.kidsguardian.feature.updates.InstallResultReceiver;

import br.com.brasalix.kidsguardian.feature.monitoring.DeviceBaseline;
import br.com.brasalix.kidsguardian.receiver.ReleaseReceiver;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Set;

/**
 * Application-wide component. Each provider field is tied to a FeatureProvider id set in the
 * constructor, and only the id tells the providers apart.
 */
public final class SingletonComponentImpl extends WorkQueue {
    public final SingletonComponentImpl selfComponent = this;
    public final ApplicationContextModule applicationContextModule;
    public final Provider wallpaperRepositoryProvider;
    public final Provider guardianMonitorJobServiceProvider;
    public final Provider dpmGatewayProvider;
    public final Provider screenViewModelProvider;
    public final Provider lockScreenBreakerProvider;
    public final Provider usageMonitorProvider;
    public final Provider rulesSyncerProvider;
    public final Provider usageSyncerProvider;
    public final Provider apiClientProvider;
    public final Provider installHelperProvider;
    public final DelegateFactory eventSinkProvider;
    public final Provider supervisorLockProvider;
    public final Provider usageEventReaderProvider;
    public final Provider appScopeProvider;
    public final Provider stateHolderProvider;
    public final Provider supervisorLockLauncherProvider;
    public final Provider socketSyncManagerProvider;
    public final Provider integrityMonitorProvider;
    public final Provider socketClientProvider;
    public final Provider supervisorLockControllerProvider;
    public final Provider appInventoryLoaderProvider;
    public final Provider lockStateHolderProvider;
    public final Provider deviceApiProvider;
    public final Provider singletonProvider24;
    public final Provider pairingRepositoryProvider;
    public final Provider permissionCheckerProvider;
    public final Provider wallpaperApplierProvider;
    public final Provider singletonProvider27;
    public final Provider selfUpdaterProvider;
    public final Provider launchInterceptorServiceProvider;
    public final Provider releaseReceiverProvider;
    public final Provider singletonProvider32;
    public final Provider monitoringServiceProvider;
    public final Provider singletonProvider34;
    public final Provider singletonProvider33;
    public final Provider foregroundMonitorProvider;
    public final Provider kioskSetupReceiverProvider;
    public final Provider reconcileWorkerProvider;
    public final Provider singletonProvider40;
    public final Provider watchdogWorkerProvider;
    public final Provider hiltInternalValidatorProvider;
    public final Provider iconExtractorProvider;
    public final Provider singletonProvider41;
    public final Provider browsingQueueProvider;
    public final Provider pairingApiProvider;
    public final Provider singletonProvider35;
    public final Provider kidsGuardianDeviceAdminReceiverProvider;
    public final Provider appInventoryCommandReceiverProvider;
    public final Provider launchPropertiesProvider;
    public final Provider singletonProvider50;
    public final Provider singletonProvider51;
    public final Provider singletonProvider53;
    public final Provider otaUpdateReceiverProvider;
    public final Provider singletonProvider55;
    public final Provider singletonProvider54;
    public final Provider singletonProvider49;
    public final Provider singletonProvider56;
    public final Provider singletonProvider57;
    public final Provider singletonProvider58;

    /**
     * Ids do not follow field order; for example, wallpaperRepositoryProvider uses 1 and
     * guardianMonitorJobServiceProvider uses 0. Changing an id changes which binding a field
     * produces.
     */
    public SingletonComponentImpl(ApplicationContextModule applicationContextModule) {
        this.applicationContextModule = applicationContextModule;
        this.wallpaperRepositoryProvider = ComposeUtils.createProvider(this, 1);
        this.guardianMonitorJobServiceProvider = ComposeUtils.createProvider(this, 0);
        this.dpmGatewayProvider = ComposeUtils.createProvider(this, 2);
        this.screenViewModelProvider = ComposeUtils.createProvider(this, 3);
        this.lockScreenBreakerProvider = ComposeUtils.createProvider(this, 4);
        this.usageMonitorProvider = ComposeUtils.createProvider(this, 8);
        this.rulesSyncerProvider = ComposeUtils.createProvider(this, 11);
        this.usageSyncerProvider = ComposeUtils.createProvider(this, 10);
        this.apiClientProvider = ComposeUtils.createProvider(this, 9);
        this.installHelperProvider = DoubleCheck.provider(new FeatureProvider(this, 13));
        // eventSinkProvider starts with no source. The source is attached below, after providers
        // 12 and 7 are created.
        this.eventSinkProvider = new DelegateFactory();
        this.supervisorLockProvider = ComposeUtils.createProvider(this, 12);
        this.usageEventReaderProvider = ComposeUtils.createProvider(this, 7);
        // The event sink is bound through a delegate that may only be set once.
        // A source can be attached only once, and a second attempt throws IllegalStateException.
        DelegateFactory.setDelegate(eventSinkProvider, new FeatureProvider(this, 6));
        this.appScopeProvider = ComposeUtils.createProvider(this, 5);
        this.stateHolderProvider = ComposeUtils.createProvider(this, 15);
        this.supervisorLockLauncherProvider = ComposeUtils.createProvider(this, 14);
        this.socketSyncManagerProvider = ComposeUtils.createProvider(this, 17);
        this.integrityMonitorProvider = ComposeUtils.createProvider(this, 16);
        this.socketClientProvider = DoubleCheck.provider(new FeatureProvider(this, 19));
        this.supervisorLockControllerProvider = ComposeUtils.createProvider(this, 18);
        this.appInventoryLoaderProvider = ComposeUtils.createProvider(this, 20);
        this.lockStateHolderProvider = ComposeUtils.createProvider(this, 21);
        this.deviceApiProvider = ComposeUtils.createProvider(this, 22);
        this.singletonProvider24 = ComposeUtils.createProvider(this, 24);
        this.pairingRepositoryProvider = ComposeUtils.createProvider(this, 23);
        this.permissionCheckerProvider = ComposeUtils.createProvider(this, 25);
        this.wallpaperApplierProvider = ComposeUtils.createProvider(this, 26);
        this.singletonProvider27 = ComposeUtils.createProvider(this, 27);
        this.selfUpdaterProvider = ComposeUtils.createProvider(this, 28);
        this.launchInterceptorServiceProvider = ComposeUtils.createProvider(this, 30);
        this.releaseReceiverProvider = ComposeUtils.createProvider(this, 29);
        this.singletonProvider32 = ComposeUtils.createProvider(this, 32);
        this.monitoringServiceProvider = ComposeUtils.createProvider(this, 31);
        this.singletonProvider34 = ComposeUtils.createProvider(this, 34);
        this.singletonProvider33 = ComposeUtils.createProvider(this, 33);
        this.foregroundMonitorProvider = ComposeUtils.createProvider(this, 36);
        this.kioskSetupReceiverProvider = ComposeUtils.createProvider(this, 37);
        this.reconcileWorkerProvider = ComposeUtils.createProvider(this, 38);
        this.singletonProvider40 = DoubleCheck.provider(new FeatureProvider(this, 40));
        this.watchdogWorkerProvider = ComposeUtils.createProvider(this, 39);
        this.hiltInternalValidatorProvider = ComposeUtils.createProvider(this, 42);
        this.iconExtractorProvider = ComposeUtils.createProvider(this, 43);
        this.singletonProvider41 = ComposeUtils.createProvider(this, 41);
        this.browsingQueueProvider = ComposeUtils.createProvider(this, 44);
        this.pairingApiProvider = ComposeUtils.createProvider(this, 45);
        this.singletonProvider35 = ComposeUtils.createProvider(this, 35);
        this.kidsGuardianDeviceAdminReceiverProvider = DoubleCheck.provider(new FeatureProvider(this, 46));
        this.appInventoryCommandReceiverProvider = DoubleCheck.provider(new FeatureProvider(this, 48));
        this.launchPropertiesProvider = DoubleCheck.provider(new FeatureProvider(this, 47));
        this.singletonProvider50 = DoubleCheck.provider(new FeatureProvider(this, 50));
        this.singletonProvider51 = DoubleCheck.provider(new FeatureProvider(this, 51));
        this.singletonProvider53 = DoubleCheck.provider(new FeatureProvider(this, 53));
        this.otaUpdateReceiverProvider = DoubleCheck.provider(new FeatureProvider(this, 52));
        this.singletonProvider55 = DoubleCheck.provider(new FeatureProvider(this, 55));
        this.singletonProvider54 = DoubleCheck.provider(new FeatureProvider(this, 54));
        this.singletonProvider49 = DoubleCheck.provider(new FeatureProvider(this, 49));
        this.singletonProvider56 = DoubleCheck.provider(new FeatureProvider(this, 56));
        this.singletonProvider57 = DoubleCheck.provider(new FeatureProvider(this, 57));
        this.singletonProvider58 = DoubleCheck.provider(new FeatureProvider(this, 58));
    }

    /**
     * Each call builds a new DeviceBaseline, while its four dependencies come from singleton
     * providers.
     */
    public final DeviceBaseline deviceBaseline() {
        return new DeviceBaseline(
                ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule),
                (DpmGateway) dpmGatewayProvider.get(),
                (ScreenViewModel) screenViewModelProvider.get(),
                (WallpaperRepository) wallpaperRepositoryProvider.get());
    }

    public final void injectKidsGuardianApp(KidsGuardianApp app) {
        app.migrator = new LegacyPrefsMigrator(
                ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule),
                (WallpaperRepository) wallpaperRepositoryProvider.get());
    }

    /** Fills the @Inject fields of the app's entry-point receivers. */
    @Override
    public final void injectReceiver(BroadcastReceiver receiver) {
        if (receiver instanceof BootReceiver) {
            ((BootReceiver) receiver).prefs = (WallpaperRepository) wallpaperRepositoryProvider.get();
            ((BootReceiver) receiver).lockLauncher = (SupervisorLockLauncher) supervisorLockLauncherProvider.get();
        } else if (receiver instanceof InstallResultReceiver) {
            ((InstallResultReceiver) receiver).sink = (EventSink) eventSinkProvider.get();
        }
    }

    /**
     * Each call overwrites all five fields of the given receiver with values from the singleton
     * providers.
     */
    @Override
    public final void injectReleaseReceiver(ReleaseReceiver releaseReceiver) {
        releaseReceiver.lockController = (SupervisorLockController) supervisorLockControllerProvider.get();
        releaseReceiver.catalog = (AppInventoryLoader) appInventoryLoaderProvider.get();
        releaseReceiver.prefs = (WallpaperRepository) wallpaperRepositoryProvider.get();
        releaseReceiver.gw = (DpmGateway) dpmGatewayProvider.get();
        releaseReceiver.supervisorLock = (SupervisorLock) supervisorLockProvider.get();
    }

    @Override
    public final SelfUpdater selfUpdater() {
        return (SelfUpdater) selfUpdaterProvider.get();
    }

    @Override
    public final Set<Boolean> getDisableFragmentGetContextFix() {
        // No flags are contributed, so the set is always empty.
        return Collections.<Boolean>emptySet();
    }

    @Override
    public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ComponentDispatcher(selfComponent);
    }

    @Override
    public final ServiceComponentBuilder serviceComponentBuilder() {
        // The singleton component is set as a field after construction rather than passed to a
        // constructor. Each call returns a new builder.
        WorkServiceBuilder builder = new WorkServiceBuilder();
        builder.first = selfComponent;
        return builder;
    }
}
