/*
 * Hilt entry point interface installed in the activity component and tied to HomeActivity through
 * its originating element. It declares no methods, so it only marks HomeActivity for Hilt's
 * component wiring.
 */
package app.ui;

import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = HomeActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface HomeEntryPoint {
}
