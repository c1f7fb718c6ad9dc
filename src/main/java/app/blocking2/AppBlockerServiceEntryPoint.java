/*
 * Declares a Hilt entry point in the service component whose single method takes an
 * AppBlockerAccessibilityService and populates its injected members from that component.
 */
package app.blocking2;

import br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/** EntryPoint gerado pelo Hilt para o AppBlockerAccessibilityService. */
@InstallIn(ServiceComponent.class)
@OriginatingElement(topLevelClass = AppBlockerAccessibilityService.class)
@GeneratedEntryPoint
public interface AppBlockerServiceEntryPoint {
    void injectAppBlockerAccessibilityService(AppBlockerAccessibilityService service);

}
