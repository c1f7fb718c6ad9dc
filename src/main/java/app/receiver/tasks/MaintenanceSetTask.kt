package app.receiver.tasks

import br.com.brasalix.kidsguardian.receiver.ReleaseReceiver

/** Enters maintenance with [packages] released too: managed apps are unhidden and unsuspended. */
class MaintenanceSetTask(private val receiver: ReleaseReceiver, private val packages: Set<String>) {
    operator fun invoke() = receiver.lockController.enterMaintenance(packages)
}
