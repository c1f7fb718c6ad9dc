/*
 * Hilt entry point installed in the service component, through which generated code injects
 * dependencies into a MonitoringService instance.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ServiceComponent.class)
@OriginatingElement(topLevelClass = MonitoringService.class)
@GeneratedEntryPoint
public interface MonitoringServiceEntryPoint {
    void injectMonitoringService(MonitoringService service);
}
