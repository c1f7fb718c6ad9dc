package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity

// Dispatches to one of the activity's actions, selected by kind
internal class LockActivityInvoker(
    private val activity: SupervisorLockActivity,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Any kind other than 0 or 1, including negatives, runs the fallback action.
            0 -> activity.onPrimaryAction()
            1 -> activity.onSecondaryAction()
            else -> activity.onFallbackAction()
        }
    }
}
