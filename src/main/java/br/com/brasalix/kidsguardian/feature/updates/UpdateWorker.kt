/*
 * Runs one update check in WorkManager, reading the install_now flag from input data and passing
 * it to the singleton SelfUpdater obtained through a Hilt entry point. Network errors are retried
 * a bounded number of times; cancellation is rethrown, and any other exception ends the work as
 * success so it is not rescheduled.
 */
package br.com.brasalix.kidsguardian.feature.updates

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import java.util.concurrent.CancellationException
import logging.LogFormat
import app.selfupdate.SelfUpdater

/**
 * Background check for app updates.
 *
 * The singleton [SelfUpdater] is reached via [UpdateEntryPoint].
 */
class UpdateWorker(
  context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {

  @EntryPoint
  @InstallIn(SingletonComponent::class)
  interface UpdateEntryPoint {
    fun selfUpdater(): SelfUpdater
  }

  override suspend fun doWork(): Result {
    return try {
      // Defaults to false when the flag is absent, as with the boot-time request, which sets no
      // input data.
      val autoInstall = inputData.getBoolean("install_now", false)
      Log.i("Guardian.Updates", LogFormat.format("checking for updates (installNow=$autoInstall)"))
      val updater =
        EntryPointAccessors.fromApplication(applicationContext, UpdateEntryPoint::class.java)
          .selfUpdater()
      updater.runUpdate(autoInstall)
      Result.success()
    } catch (t: CancellationException) {
      // Rethrow so cancellation propagates.
      throw t
    } catch (t: IOException) {
      // runAttemptCount starts at 0, so retries are requested after the runs counted 0, 1 and 2,
      // and the fourth failing run reports success.
      Log.w("Guardian.Updates", LogFormat.format("version check failed"), t)
      // Retry only while fewer than three attempts have run.
      if (runAttemptCount < 3) Result.retry() else Result.success()
    } catch (t: Exception) {
      // Other failures are not retried.
      Log.e("Guardian.Updates", LogFormat.format("self-update crashed"), t)
      Result.success()
    }
  }
}
