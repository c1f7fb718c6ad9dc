/*
 * Handles the PackageInstaller status broadcast for a self-update: it reads the package, label and
 * version extras plus the install status, logs success or failure, and maps the result to an
 * outcome string. Recording then runs on an IO coroutine through InstallResultRecorder, with the
 * broadcast held open by goAsync until the recorder finishes it.
 */
package br.com.brasalix.kidsguardian.feature.updates

import android.content.BroadcastReceiver
import app.di.HiltBroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import app.selfupdate.InstallResultRecorder
import app.install.LogExceptionHandler
import app.install.EventSink
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogFormat

/**
 * Receives the result of a self-update install attempt, logs it and records the outcome
 * through [InstallResultRecorder].
 */
@AndroidEntryPoint
class InstallResultReceiver : HiltBroadcastReceiver() {

  @Inject lateinit var sink: EventSink

  override fun onReceive(context: Context, intent: Intent) {
    super.onReceive(context, intent)
    // Without the package extra nothing is logged or recorded; label and version fall back to
    // empty strings.
    val pkg = intent.getStringExtra("com.example.kidsguardian.extra.UPDATE_PACKAGE") ?: return
    val label = intent.getStringExtra("com.example.kidsguardian.extra.UPDATE_LABEL") ?: ""
    val releaseVersion = intent.getStringExtra("com.example.kidsguardian.extra.UPDATE_VERSION") ?: ""
    // A missing status defaults to failure, so only an explicit STATUS_SUCCESS counts as
    // installed; statuses such as pending user action are treated as failed too.
    val status = intent.getIntExtra(
      PackageInstaller.EXTRA_STATUS,
      PackageInstaller.STATUS_FAILURE,
    )
    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
    val success = status == PackageInstaller.STATUS_SUCCESS
    if (success) {
      Log.i("Guardian.SelfUpdate", LogFormat.format("$pkg $releaseVersion installed"))
    } else {
      Log.e(
        "Guardian.SelfUpdate",
        LogFormat.format("$pkg $releaseVersion install failed: status=$status $message"),
        null,
      )
    }

    val outcome = if (success) "self_update_ok" else "self_update_failed"

    // goAsync keeps the broadcast alive after onReceive returns; the recorder finishes it even
    // when recording throws.
    val pending = goAsync()
    CoroutineScope(Dispatchers.IO + LogExceptionHandler("SelfUpdate")).launch {
      InstallResultRecorder(this@InstallResultReceiver, pkg, label, outcome, pending).run()
    }
  }
}
