/*
 * On boot completed, hands the relaunch decision to BootLockCheck on an IO coroutine, with the
 * broadcast kept open through goAsync.
 */
package br.com.brasalix.kidsguardian.feature.boot

import android.content.BroadcastReceiver
import app.di.HiltBroadcastReceiver
import android.content.Context
import android.content.Intent
import app.boot.BootLockCheck
import app.install.LogExceptionHandler
import app.install.SupervisorLockLauncher
import app.settings.WallpaperRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** After boot, relaunches the supervisor lock screen if the device was locked (BootLockCheck). */
@AndroidEntryPoint
class BootReceiver : HiltBroadcastReceiver() {
    @Inject lateinit var prefs: WallpaperRepository
    @Inject lateinit var lockLauncher: SupervisorLockLauncher

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Every other action is ignored, so only a finished boot starts the check.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // The pending result is passed to BootLockCheck, which runs after onReceive has returned.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO + LogExceptionHandler("Boot")).launch { BootLockCheck(this@BootReceiver, pending).run() }
    }
}
