/*
 * On boot completion, enqueues a one-time UpdateWorker run that waits for a connected network.
 */
package br.com.brasalix.kidsguardian.feature.updates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

/** Enqueues an immediate update check after the device boots. */
class UpdateBootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Other actions delivered to this receiver are ignored.
    if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
    val appContext = context.applicationContext
    val request =
      OneTimeWorkRequestBuilder<UpdateWorker>()
        .setConstraints(
          Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build(),
        )
        .build()
    // The unique name with KEEP means a check still pending or running under that name is left
    // alone and this request is dropped.
    WorkManager.getInstance(appContext)
      .enqueueUniqueWork("guardian_update_check_now", ExistingWorkPolicy.KEEP, request)
  }
}
