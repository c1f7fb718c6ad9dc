/*
 * Routes a back press to one of four behaviours picked by an integer kind fixed at construction:
 * clearing a manual-block view model, sending a site-block screen home, invoking a lambda, or
 * popping the top navigation destination. Kind 0 needs a ManualBlockActivity target and kind 1 a
 * SiteBlockActivity.
 */
package app.ui

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity

// NavController keeps these private; its public back stack and popBackStack, which notifies the
// listeners when something was popped, stand in for them.
private val NavController.backQueue get() = currentBackStack.value
private fun NavController.popBackStackInternal(id: Int, inclusive: Boolean, saveState: Boolean) = popBackStack(id, inclusive, saveState)

public class BackPressCallback private constructor(
    private val kind: Int,
    private val target: Any,
    enabled: Boolean
) : OnBackPressedCallback(enabled) {

    public constructor(target: ComponentActivity, kind: Int) : this(kind, target, true)
    // Starts disabled, so it gets back presses only once something enables it; kind 3 selects the
    // navigation branch.
    public constructor(target: NavController) : this(3, target, false)
    // The lambda receives this callback, so it can disable or remove itself.
    public constructor(enabled: Boolean, target: (BackPressCallback) -> Unit) : this(2, target, enabled)

    override fun handleOnBackPressed() {
        when (kind) {
            0 -> {
                val vm = (target as ManualBlockActivity).viewModel
                // Clears the pending value before hiding the block view.
                vm.pending.set(null)
                vm.visible.value = false
            }
            1 -> (target as SiteBlockActivity).returnHome()
            2 -> (target as (BackPressCallback) -> Unit).invoke(this)
            else -> {
                val navController = target as NavController
                // An empty stack does nothing; otherwise popping the top entry's id inclusively
                // removes just that top entry.
                if (!navController.backQueue.isEmpty()) {
                    val entry = navController.backQueue.lastOrNull()
                    val destination = entry?.destination!!
                    navController.popBackStackInternal(destination.id, true, false)
                }
            }
        }
    }
}
