package app.ui

import android.content.ComponentName
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity

// Applies the view model's enforcement to the launcher's own component.
internal class HomeLauncher(private val activity: HomeActivity) {
    /**
     * The component takes this activity's package name and the HomeActivity class.
     */
    suspend fun run() = activity.homeViewModel.enforceOnComponent(ComponentName(activity, HomeActivity::class.java))
}
