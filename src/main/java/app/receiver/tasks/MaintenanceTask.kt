package app.receiver.tasks

import br.com.brasalix.kidsguardian.receiver.ReleaseReceiver

/** Leaves maintenance once the device is no longer managed. */
class MaintenanceTask(private val receiver: ReleaseReceiver) {
    operator fun invoke() = receiver.lockController.exitMaintenance()
}
