/*
 * Marker interface Hilt generates so the supervisor lock activity can get its dependencies from
 * the activity component. It declares no methods itself.
 */
package app.ui;

import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(topLevelClass = SupervisorLockActivity.class)
public interface SupervisorEntryPoint {
}
