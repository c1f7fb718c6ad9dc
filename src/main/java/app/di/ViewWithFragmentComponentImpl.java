package app.di;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public final class ViewWithFragmentComponentImpl extends Flow {
    public final ActivityComponentImpl activityComponent;

    /**
     * Only the activity component is stored. The singleton and retained arguments are accepted but
     * dropped.
     */
    public ViewWithFragmentComponentImpl(
            SingletonComponentImpl singletonComponentImpl,
            ActivityRetainedComponentImpl activityRetainedComponentImpl,
            ActivityComponentImpl activityComponentImpl) {
        this.activityComponent = activityComponentImpl;
    }

    @Override
    public final ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        return new ViewComponentBuilderImpl();
    }

    @Override
    public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Views inside a fragment get their ViewModel factory from the enclosing activity, so they
        // use the same keys and providers.
        return activityComponent.getHiltInternalFactoryFactory();
    }
}
