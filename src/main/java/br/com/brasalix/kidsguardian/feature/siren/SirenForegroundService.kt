/*
 * Keeps a foreground service with an ongoing high-importance notification and loops the default
 * alarm tone on the alarm stream. onCreate sets up the channel, enters the foreground, then builds
 * the player, logging and releasing it on any failure. The player is the only state shared across
 * creation, destruction and start commands; the acknowledge intent stops the service, which leads
 * to onDestroy releasing the player.
 */
package br.com.brasalix.kidsguardian.feature.siren

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import logging.LogFormat

/**
 * Plays the siren and keeps it looping until the acknowledge action is received.
 * Runs as a foreground service.
 */
class SirenForegroundService : Service() {

    /**
     * Null when playback never started or after onDestroy, so every use goes through a safe call.
     */
    private var mediaPlayer: MediaPlayer? = null
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val channelId = "guardian_siren"
        val channel = NotificationChannel(channelId, "Sirene Guardian", NotificationManager.IMPORTANCE_HIGH)
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
        val notif =
            NotificationCompat.Builder(this, channelId)
                .setContentTitle("Sirene ativa")
                .setContentText("Atenda seu responsável")
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setOngoing(true)
                .build()
        // Called before the player setup so the foreground notification exists even when playback
        // fails.
        startForeground(1002, notif)
        // Play the default alarm tone (looping) on the alarm stream.
        runCatching {
            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            mediaPlayer =
                MediaPlayer().apply {
                    // Held at once, so a setup that fails below still releases it.
                    mediaPlayer = this
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                    )
                    setDataSource(this@SirenForegroundService, uri)
                    isLooping = true
                    // prepare() is synchronous; a missing or unreadable alarm tone throws here and
                    // falls into the failure handlers below.
                    prepare()
                    start()
                }
        }.onFailure { Log.e("Guardian.Siren", LogFormat.format("play failed"), it) }
            .onFailure { mediaPlayer?.release(); mediaPlayer = null }
    }

    /**
     * Stop and release are wrapped because stop() throws on a player in an invalid state; the
     * field is cleared either way.
     */
    override fun onDestroy() {
        runCatching {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        }
        mediaPlayer = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The acknowledge action ends the service and asks the system not to restart it; any other
        // start, including a null intent after a restart, returns START_STICKY so the siren comes
        // back if the process is killed.
        if (intent?.action == "com.example.kidsguardian.SIREN_ACK") {
            stopSelf()
            return START_NOT_STICKY
        }
        return START_STICKY
    }
}
