package app.ui

import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity

// Reads one of the activity's view-model producers, selected by kind
internal class LockActivityInvoker(
    private val activity: SupervisorLockActivity,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Any kind other than 0 or 1, including negatives, reads the creation extras.
            0 -> activity.storeProducer()
            1 -> activity.factoryProducer()
            else -> activity.extrasProducer()
        }
    }
}
