package app.di;

import app.guardian.policy.DpmGateway;
import app.install.AppInventoryLoader;
import app.install.ScreenViewModel;
import app.install.SupervisorLock;
import app.install.SupervisorLockController;
import app.install2.ComponentDispatcher;
import app.install2.WorkServiceBuilder;
import app.settings.WallpaperRepository;

import br.com.brasalix.kidsguardian.feature.monitoring.DeviceBaseline;
import br.com.brasalix.kidsguardian.receiver.ReleaseReceiver;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Application-wide component. Each provider field is tied to a FeatureProvider id set in the
 * constructor, and only the id tells the providers apart.
 */
public final class SingletonComponentImpl extends WorkQueue {
    public final SingletonComponentImpl selfComponent = this;
    public final ApplicationContextModule applicationContextModule;
    public final k1.d_2 wallpaperRepositoryProvider;
    public final k1.d_2 guardianMonitorJobServiceProvider;
    public final k1.d_2 dpmGatewayProvider;
    public final k1.d_2 screenViewModelProvider;
    public final k1.d_2 singletonProvider4;
    public final k1.d_2 kidsGuardianServiceProvider;
    public final k1.d_2 launchInterceptorProvider;
    public final k1.d_2 appInventoryReceiverProvider;
    public final k1.d_2 singletonProvider9;
    public final k1.d_2 singletonProvider13;
    public final k1.a_2 eventSinkProvider;
    public final k1.d_2 supervisorLockProvider;
    public final k1.d_2 discoveredAppProvider;
    public final k1.d_2 singletonProvider5;
    public final k1.d_2 stateHolderProvider;
    public final k1.d_2 singletonProvider14;
    public final k1.d_2 installRequestReceiverProvider;
    public final k1.d_2 singletonProvider16;
    public final k1.d_2 imageScalerProvider;
    public final k1.d_2 supervisorLockControllerProvider;
    public final k1.d_2 appInventoryLoaderProvider;
    public final k1.d_2 lockStateHolderProvider;
    public final k1.d_2 deviceApiProvider;
    public final k1.d_2 singletonProvider24;
    public final k1.d_2 pairingRepositoryProvider;
    public final k1.d_2 permissionCheckerProvider;
    public final k1.d_2 wallpaperApplierProvider;
    public final k1.d_2 singletonProvider27;
    public final k1.d_2 singletonProvider28;
    public final k1.d_2 launchInterceptorServiceProvider;
    public final k1.d_2 releaseReceiverProvider;
    public final k1.d_2 singletonProvider32;
    public final k1.d_2 monitoringServiceProvider;
    public final k1.d_2 singletonProvider34;
    public final k1.d_2 singletonProvider33;
    public final k1.d_2 foregroundMonitorProvider;
    public final k1.d_2 kioskSetupReceiverProvider;
    public final k1.d_2 reconcileWorkerProvider;
    public final k1.d_2 singletonProvider40;
    public final k1.d_2 watchdogWorkerProvider;
    public final k1.d_2 hiltInternalValidatorProvider;
    public final k1.d_2 iconExtractorProvider;
    public final k1.d_2 singletonProvider41;
    public final k1.d_2 singletonProvider44;
    public final k1.d_2 pairingApiProvider;
    public final k1.d_2 singletonProvider35;
    public final k1.d_2 kidsGuardianDeviceAdminReceiverProvider;
    public final k1.d_2 appInventoryCommandReceiverProvider;
    public final k1.d_2 launchPropertiesProvider;
    public final k1.d_2 singletonProvider50;
    public final k1.d_2 singletonProvider51;
    public final k1.d_2 singletonProvider53;
    public final k1.d_2 otaUpdateReceiverProvider;
    public final k1.d_2 singletonProvider55;
    public final k1.d_2 singletonProvider54;
    public final k1.d_2 singletonProvider49;
    public final k1.d_2 singletonProvider56;
    public final k1.d_2 singletonProvider57;
    public final k1.d_2 singletonProvider58;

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
        this.singletonProvider4 = ComposeUtils.createProvider(this, 4);
        this.kidsGuardianServiceProvider = ComposeUtils.createProvider(this, 8);
        this.launchInterceptorProvider = ComposeUtils.createProvider(this, 11);
        this.appInventoryReceiverProvider = ComposeUtils.createProvider(this, 10);
        this.singletonProvider9 = ComposeUtils.createProvider(this, 9);
        this.singletonProvider13 = k1.b_2.a(new FeatureProvider(this, 13));
        // eventSinkProvider starts with no source. The source is attached below, after providers
        // 12 and 7 are created.
        this.eventSinkProvider = new k1.a_2();
        this.supervisorLockProvider = ComposeUtils.createProvider(this, 12);
        this.discoveredAppProvider = ComposeUtils.createProvider(this, 7);
        // The event sink is bound through a delegate that may only be set once.
        k1.a_2 eventSinkDelegate = this.eventSinkProvider;
        FeatureProvider eventSinkSource = new FeatureProvider(this, 6);
        // A source can be attached only once, and a second attempt throws IllegalStateException.
        // Here the field is always null because the delegate was created in this constructor.
        if (eventSinkDelegate.a != null) {
            throw new IllegalStateException();
        }
        eventSinkDelegate.a = eventSinkSource;
        this.singletonProvider5 = ComposeUtils.createProvider(this, 5);
        this.stateHolderProvider = ComposeUtils.createProvider(this, 15);
        this.singletonProvider14 = ComposeUtils.createProvider(this, 14);
        this.installRequestReceiverProvider = ComposeUtils.createProvider(this, 17);
        this.singletonProvider16 = ComposeUtils.createProvider(this, 16);
        this.imageScalerProvider = k1.b_2.a(new FeatureProvider(this, 19));
        this.supervisorLockControllerProvider = ComposeUtils.createProvider(this, 18);
        this.appInventoryLoaderProvider = ComposeUtils.createProvider(this, 20);
        this.lockStateHolderProvider = ComposeUtils.createProvider(this, 21);
        this.deviceApiProvider = ComposeUtils.createProvider(this, 22);
        this.singletonProvider24 = ComposeUtils.createProvider(this, 24);
        this.pairingRepositoryProvider = ComposeUtils.createProvider(this, 23);
        this.permissionCheckerProvider = ComposeUtils.createProvider(this, 25);
        this.wallpaperApplierProvider = ComposeUtils.createProvider(this, 26);
        this.singletonProvider27 = ComposeUtils.createProvider(this, 27);
        this.singletonProvider28 = ComposeUtils.createProvider(this, 28);
        this.launchInterceptorServiceProvider = ComposeUtils.createProvider(this, 30);
        this.releaseReceiverProvider = ComposeUtils.createProvider(this, 29);
        this.singletonProvider32 = ComposeUtils.createProvider(this, 32);
        this.monitoringServiceProvider = ComposeUtils.createProvider(this, 31);
        this.singletonProvider34 = ComposeUtils.createProvider(this, 34);
        this.singletonProvider33 = ComposeUtils.createProvider(this, 33);
        this.foregroundMonitorProvider = ComposeUtils.createProvider(this, 36);
        this.kioskSetupReceiverProvider = ComposeUtils.createProvider(this, 37);
        this.reconcileWorkerProvider = ComposeUtils.createProvider(this, 38);
        this.singletonProvider40 = k1.b_2.a(new FeatureProvider(this, 40));
        this.watchdogWorkerProvider = ComposeUtils.createProvider(this, 39);
        this.hiltInternalValidatorProvider = ComposeUtils.createProvider(this, 42);
        this.iconExtractorProvider = ComposeUtils.createProvider(this, 43);
        this.singletonProvider41 = ComposeUtils.createProvider(this, 41);
        this.singletonProvider44 = ComposeUtils.createProvider(this, 44);
        this.pairingApiProvider = ComposeUtils.createProvider(this, 45);
        this.singletonProvider35 = ComposeUtils.createProvider(this, 35);
        this.kidsGuardianDeviceAdminReceiverProvider = k1.b_2.a(new FeatureProvider(this, 46));
        this.appInventoryCommandReceiverProvider = k1.b_2.a(new FeatureProvider(this, 48));
        this.launchPropertiesProvider = k1.b_2.a(new FeatureProvider(this, 47));
        this.singletonProvider50 = k1.b_2.a(new FeatureProvider(this, 50));
        this.singletonProvider51 = k1.b_2.a(new FeatureProvider(this, 51));
        this.singletonProvider53 = k1.b_2.a(new FeatureProvider(this, 53));
        this.otaUpdateReceiverProvider = k1.b_2.a(new FeatureProvider(this, 52));
        this.singletonProvider55 = k1.b_2.a(new FeatureProvider(this, 55));
        this.singletonProvider54 = k1.b_2.a(new FeatureProvider(this, 54));
        this.singletonProvider49 = k1.b_2.a(new FeatureProvider(this, 49));
        this.singletonProvider56 = k1.b_2.a(new FeatureProvider(this, 56));
        this.singletonProvider57 = k1.b_2.a(new FeatureProvider(this, 57));
        this.singletonProvider58 = k1.b_2.a(new FeatureProvider(this, 58));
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

    /**
     * Each call overwrites all five fields of the given receiver with values from the singleton
     * providers.
     */
    public final void injectReleaseReceiver(ReleaseReceiver releaseReceiver) {
        releaseReceiver.supervisorLockController = (SupervisorLockController) supervisorLockControllerProvider.get();
        releaseReceiver.catalog = (AppInventoryLoader) appInventoryLoaderProvider.get();
        releaseReceiver.prefs = (WallpaperRepository) wallpaperRepositoryProvider.get();
        releaseReceiver.gateway = (DpmGateway) dpmGatewayProvider.get();
        releaseReceiver.supervisorLock = (SupervisorLock) supervisorLockProvider.get();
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
        SingletonComponentImpl singletonComponent = selfComponent;
        WorkServiceBuilder builder = new WorkServiceBuilder();
        builder.singletonComponent = singletonComponent;
        return builder;
    }
}
