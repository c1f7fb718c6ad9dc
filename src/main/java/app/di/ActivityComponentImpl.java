package app.di;

import android.app.Activity;

import app.guardian.policy.DpmGateway;
import app.install.LockStateHolder;
import app.install.SupervisorLockLauncher;
import app.install2.FragmentComponentBuilderImpl;
import app.settings.WallpaperRepository;

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity;
import br.com.brasalix.kidsguardian.feature.launcher.HomeViewModel_HiltModules;
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockViewModel_HiltModules;
import br.com.brasalix.kidsguardian.feature.launcher.PersonalizeViewModel_HiltModules;
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity;
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity;
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockViewModel_HiltModules;
import br.com.brasalix.kidsguardian.feature.pairing.PairingViewModel_HiltModules;
import br.com.brasalix.kidsguardian.feature.status.PermissionsWizardViewModel_HiltModules;
import br.com.brasalix.kidsguardian.feature.status.StatusViewModel_HiltModules;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Collections;
import java.util.Map;

/**
 * Activity-level component. It keeps the singleton and retained parents so that the builders it
 * hands out can pass them on to child components.
 */
public final class ActivityComponentImpl extends SirenState {
    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public final ActivityComponentImpl selfComponent = this;

    public ActivityComponentImpl(
            SingletonComponentImpl singletonComponentImpl,
            ActivityRetainedComponentImpl activityRetainedComponentImpl) {
        this.singletonComponent = singletonComponentImpl;
        this.activityRetainedComponent = activityRetainedComponentImpl;
    }

    @Override
    public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Every call makes a new ViewModel component builder, so no builder state is shared
        // between factory requests.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                getViewModelKeys(),
                new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent));
    }

    @Override
    public final Map getViewModelKeys() {
        MapBuilder keys = MapBuilder.newMapBuilder(7);
        // These keys must match the keys in ViewModelComponentImpl.getHiltViewModelMap. A key that
        // is in only one of the two maps leaves that ViewModel with a key and no provider, or a
        // provider and no key.
        keys.put("app.ui.GuardianViewModel", HomeViewModel_HiltModules.KeyModule.provide());
        keys.put("app.ui.HomeViewModel2", ManualBlockViewModel_HiltModules.KeyModule.provide());
        keys.put("app.pairing.PairingViewModel", PairingViewModel_HiltModules.KeyModule.provide());
        keys.put("app.permissions.PermissionsViewModel", PermissionsWizardViewModel_HiltModules.KeyModule.provide());
        keys.put("app.ui.HomeViewModel", PersonalizeViewModel_HiltModules.KeyModule.provide());
        keys.put("app.permissions.WizardViewModel", StatusViewModel_HiltModules.KeyModule.provide());
        keys.put("app.ui.SupervisorLockStore", SupervisorLockViewModel_HiltModules.KeyModule.provide());
        // An empty map becomes the shared empty map. Otherwise callers get a read-only view, so
        // they cannot add keys.
        return LazyClassKeyMap.of(keys.build());
    }

    /** Fills the @Inject fields of the app's entry-point activities from the singleton component. */
    public final void injectActivity(Activity activity) {
        if (activity instanceof SupervisorLockActivity) {
            SupervisorLockActivity lockActivity = (SupervisorLockActivity) activity;
            lockActivity.launcher = (SupervisorLockLauncher) singletonComponent.supervisorLockLauncherProvider.get();
            lockActivity.gw = (DpmGateway) singletonComponent.dpmGatewayProvider.get();
        } else if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.lockLauncher = (SupervisorLockLauncher) singletonComponent.supervisorLockLauncherProvider.get();
            homeActivity.manualBlock = (LockStateHolder) singletonComponent.lockStateHolderProvider.get();
        } else if (activity instanceof SiteBlockActivity) {
            ((SiteBlockActivity) activity).wallpaperRepository =
                    (WallpaperRepository) singletonComponent.wallpaperRepositoryProvider.get();
        }
    }

    @Override
    public final ViewModelComponentBuilder getViewModelComponentBuilder() {
        return new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent);
    }

    @Override
    public final FragmentComponentBuilder fragmentComponentBuilder() {
        // The fragment builder gets this activity component as its parent, along with the retained
        // and singleton components.
        return new FragmentComponentBuilderImpl(singletonComponent, activityRetainedComponent, selfComponent);
    }

    @Override
    public final ViewComponentBuilder viewComponentBuilder() {
        return new ViewComponentBuilderImpl();
    }
}
