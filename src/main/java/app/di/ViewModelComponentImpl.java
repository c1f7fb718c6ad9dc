package app.di;

import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Collections;
import java.util.Map;

/**
 * Created by ViewModelComponentBuilderImpl.build. It holds seven providers fixed to ids 0 to 6.
 */
public final class ViewModelComponentImpl extends RuleHolder {
    public final SingletonComponentImpl singletonComponent;
    public final SwitchingProvider homeViewModelProvider;
    public final SwitchingProvider manualBlockViewModelProvider;
    public final SwitchingProvider pairingViewModelProvider;
    public final SwitchingProvider permissionsWizardViewModelProvider;
    public final SwitchingProvider personalizeViewModelProvider;
    public final SwitchingProvider statusViewModelProvider;
    public final SwitchingProvider supervisorLockViewModelProvider;

    public ViewModelComponentImpl(
            SingletonComponentImpl singletonComponentImpl,
            ActivityRetainedComponentImpl activityRetainedComponentImpl) {
        // singletonComponent is assigned first, so the providers below find it set even though
        // they receive this during construction.
        this.singletonComponent = singletonComponentImpl;
        this.homeViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 0);
        this.manualBlockViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 1);
        this.pairingViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 2);
        this.permissionsWizardViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 3);
        this.personalizeViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 4);
        this.statusViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 5);
        this.supervisorLockViewModelProvider = new SwitchingProvider(singletonComponentImpl, this, 6);
    }

    @Override
    public final Map getHiltViewModelMap() {
        MapBuilder providers = MapBuilder.newMapBuilder(7);
        // Each key must match ActivityComponentImpl.getViewModelKeys, and its provider's id must
        // build that class. For example, "app.ui.GuardianViewModel" maps to id 0, which builds GuardianViewModel.
        providers.put("app.ui.GuardianViewModel", homeViewModelProvider);
        providers.put("app.ui.HomeViewModel2", manualBlockViewModelProvider);
        providers.put("app.pairing.PairingViewModel", pairingViewModelProvider);
        providers.put("app.permissions.PermissionsViewModel", permissionsWizardViewModelProvider);
        providers.put("app.ui.HomeViewModel", personalizeViewModelProvider);
        providers.put("app.permissions.WizardViewModel", statusViewModelProvider);
        providers.put("app.ui.SupervisorLockStore", supervisorLockViewModelProvider);
        return LazyClassKeyMap.of(providers.build());
    }

    @Override
    public final Map getHiltViewModelAssistedMap() {
        // No ViewModel here uses assisted injection, so the assisted map is always empty.
        return Collections.emptyMap();
    }
}
