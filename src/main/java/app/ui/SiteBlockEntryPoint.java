/*
 * Marker interface Hilt generates so the site block activity can get its dependencies from the
 * activity component. It declares no methods itself.
 */
package app.ui;

import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(topLevelClass = SiteBlockActivity.class)
public interface SiteBlockEntryPoint {
}
