package br.com.brasalix.kidsguardian.feature.monitoring

import app.install.Coordinator
import app.install.SupervisorLock
import app.install.SupervisorLockLauncher
import kotlinx.coroutines.CoroutineScope

/**
 * The supervisor-lock monitoring a kind-1 [Coordinator] starts: re-reads the stored lock record,
 * then brings the lock screen up each time the lock is held.
 */
internal class MonitorSetup(private val owner: Coordinator) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val lock = owner.persistence as SupervisorLock
        val launcher = owner.maintenance as SupervisorLockLauncher
        lock.sweep()
        lock.lockedFlow.collect { locked -> if (locked) launcher.launchLockScreen() }
    }
}
