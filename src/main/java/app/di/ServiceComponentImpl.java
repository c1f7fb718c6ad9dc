package app.di;

import app.blocking2.AppBlockerServiceEntryPoint;

import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringServiceEntryPoint;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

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
}
