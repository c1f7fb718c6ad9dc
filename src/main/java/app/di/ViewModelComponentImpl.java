package app.di;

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
        f0.k_2 mapBuilder = new f0.k_2(1);
        SwitchingProvider homeProvider = this.homeViewModelProvider;
        Map providers = mapBuilder.a;
        // Each key must match ActivityComponentImpl.getViewModelKeys, and its provider's id must
        // build that class. For example, "I0.D1" maps to id 0, which builds D1.
        providers.put("I0.D1", homeProvider);
        providers.put("I0.c2", manualBlockViewModelProvider);
        providers.put("J0.m", pairingViewModelProvider);
        providers.put("K0.e", permissionsWizardViewModelProvider);
        providers.put("I0.A2", personalizeViewModelProvider);
        providers.put("K0.l", statusViewModelProvider);
        providers.put("I0.V2", supervisorLockViewModelProvider);
        Map map = providers.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(providers);
        return new k1.c_2(map);
    }

    @Override
    public final Map getHiltViewModelAssistedMap() {
        // No ViewModel here uses assisted injection, so the assisted map is always empty.
        return Collections.emptyMap();
    }
}
