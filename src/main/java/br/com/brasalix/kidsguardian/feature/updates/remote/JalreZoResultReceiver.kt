package br.com.brasalix.kidsguardian.feature.updates.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import jalrezo.InstallRegistry
import jalrezo.SessionResult
import logging.LogFormat

/**
 * Receives the status of a remote install session and completes the session's waiter in
 * [InstallRegistry]. A session that needs the user's confirmation opens the system prompt and keeps waiting.
 */
class JalreZoResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val installId = intent.getStringExtra("br.com.example.kidsguardian.extra.REMOTE_INSTALL_ID") ?: return
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            val confirm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            else intent.getParcelableExtra(Intent.EXTRA_INTENT)
            runCatching { confirm?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }
                .onFailure { Log.w(TAG, LogFormat.format("install $installId: confirmation not shown"), it) }
            return
        }
        Log.i(TAG, LogFormat.format("install $installId: status=$status $message"))
        InstallRegistry.pending[installId]?.complete(SessionResult(status, message))
    }

    private companion object {
        const val TAG = "Guardian.JalreZo"
    }
}
