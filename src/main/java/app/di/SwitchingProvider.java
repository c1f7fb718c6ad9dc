package app.di;

import app.ui.HomeViewModel;
import app.ui.AppRequester;
import app.ui.GuardianViewModel;
import app.ui.DeviceApi;
import app.ui.TimestampSaver;
import app.ui.SupervisorLockStore;
import app.ui.WallpaperApplier;
import app.ui.HomeViewModel2;

import app.pairing.PairingRepository;

import app.blocking2.DeviceInfo;
import app.guardian.policy.DpmGateway;
import app.install.EventSink;
import app.install.LockStateHolder;
import app.install.ScreenViewModel;
import app.install.StateHolder;
import app.install.SupervisorLock;
import app.install.SupervisorLockController;
import app.install2.WorkServiceBuilder;
import app.permission.PermissionChecker;
import app.settings.WallpaperRepository;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

/**
 * One class serves all seven ViewModel bindings, and id chooses which one get builds. Ids 0 to 6
 * match the order in the ViewModelComponentImpl constructor.
 */
public final class SwitchingProvider implements Provider {
    public final SingletonComponentImpl singletonComponent;
    public final ViewModelComponentImpl viewModelComponent;

    public SwitchingProvider(
            SingletonComponentImpl singletonComponentImpl,
            ViewModelComponentImpl viewModelComponentImpl,
            int id) {
        this.singletonComponent = singletonComponentImpl;
        this.viewModelComponent = viewModelComponentImpl;
        this.id = id;
    }

    @Override
    public final Object get() {
        // Every get builds a new instance. Singleton dependencies come from their providers, while
        // DeviceInfo, AppRequester, TimestampSaver and WorkServiceBuilder are created fresh for
        // each call.
        switch (id) {
            // This case reads through both singletonComponent and
            // viewModelComponent.singletonComponent. ViewModelComponentImpl passes the same
            // singleton to both, so they reach the same providers.
            case 0:
                return
                        new GuardianViewModel(
                                ApplicationContextModule_ProvideContextFactory.provideContext(
                                        singletonComponent.applicationContextModule),
                                (ScreenViewModel) singletonComponent.screenViewModelProvider.get(),
                                (DpmGateway) singletonComponent.dpmGatewayProvider.get(),
                                (WallpaperRepository) singletonComponent.wallpaperRepositoryProvider.get(),
                                (SupervisorLockController) singletonComponent.supervisorLockControllerProvider.get(),
                                (EventSink) singletonComponent.eventSinkProvider.get(),
                                new DeviceInfo(
                                        ApplicationContextModule_ProvideContextFactory.provideContext(
                                                viewModelComponent.singletonComponent.applicationContextModule),
                                        1),
                                new AppRequester(
                                        (DeviceApi)
                                                viewModelComponent.singletonComponent.deviceApiProvider.get(),
                                        (WallpaperRepository)
                                                viewModelComponent.singletonComponent
                                                        .wallpaperRepositoryProvider
                                                        .get()),
                                (SupervisorLock) singletonComponent.supervisorLockProvider.get(),
                                new TimestampSaver(
                                        (WallpaperRepository)
                                                viewModelComponent.singletonComponent
                                                        .wallpaperRepositoryProvider
                                                        .get(),
                                        (ScreenViewModel)
                                                viewModelComponent.singletonComponent.screenViewModelProvider.get()),
                                (LockStateHolder) singletonComponent.lockStateHolderProvider.get(),
                                (StateHolder) singletonComponent.stateHolderProvider.get(),
                                new WorkServiceBuilder(
                                        ApplicationContextModule_ProvideContextFactory.provideContext(
                                                singletonComponent.applicationContextModule)));

            // The TimestampSaver built here is separate from the one built in case 0.
            case 1:
                return
                        new HomeViewModel2(
                                (WallpaperRepository) singletonComponent.wallpaperRepositoryProvider.get(),
                                (LockStateHolder) singletonComponent.lockStateHolderProvider.get(),
                                new TimestampSaver(
                                        (WallpaperRepository)
                                                viewModelComponent.singletonComponent
                                                        .wallpaperRepositoryProvider
                                                        .get(),
                                        (ScreenViewModel)
                                                viewModelComponent.singletonComponent.screenViewModelProvider.get()));

            // This case takes the Application from provideApplication, not a Context.
            case 2:
                return
                        new app.pairing.PairingViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(
                                        singletonComponent.applicationContextModule),
                                (PairingRepository) singletonComponent.pairingRepositoryProvider.get());

            case 3:
                return
                        new app.permissions.PermissionsViewModel(
                                (PermissionChecker) singletonComponent.permissionCheckerProvider.get());

            case 4:
                return
                        new HomeViewModel(
                                (WallpaperRepository) singletonComponent.wallpaperRepositoryProvider.get(),
                                (WallpaperApplier) singletonComponent.wallpaperApplierProvider.get(),
                                (ScreenViewModel) singletonComponent.screenViewModelProvider.get());

            case 5:
                return
                        new app.permissions.WizardViewModel(
                                (PermissionChecker) singletonComponent.permissionCheckerProvider.get(),
                                (WallpaperRepository) singletonComponent.wallpaperRepositoryProvider.get(),
                                (DpmGateway) singletonComponent.dpmGatewayProvider.get(),
                                (ScreenViewModel) singletonComponent.screenViewModelProvider.get());

            // The second DeviceInfo argument is 3 here and 1 in case 0.
            case 6:
                return
                        new SupervisorLockStore(
                                (WallpaperRepository) singletonComponent.wallpaperRepositoryProvider.get(),
                                (SupervisorLock) singletonComponent.supervisorLockProvider.get(),
                                new DeviceInfo(
                                        ApplicationContextModule_ProvideContextFactory.provideContext(
                                                singletonComponent.applicationContextModule),
                                        3),
                                (EventSink) singletonComponent.eventSinkProvider.get());

            default:
                // Any id outside 0 to 6 fails here, and the error carries that id.
                throw new AssertionError(id);
        }
    }

    /**
     * Set once in the constructor and never changed, so a provider always builds the same binding.
     */
    public final int id;
}
