/*
 * Displays a full-screen site-block page whose text lives in message. The message starts as
 * DEFAULT_MESSAGE and is overwritten by the intent extra in onCreate and again in onNewIntent, so
 * a reused instance shows the latest text. The back button is intercepted and routed through
 * backToHome. backToHome launches HomeActivity in a new task and then finishes this page. The
 * content is drawn by ScreenContent with this activity passed in.
 */
package br.com.brasalix.kidsguardian.feature.launcher

import app.di.HiltComponentActivity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import logging.LogFormat
import app.settings.WallpaperRepository
import app.ui.ScreenContent

/**
 * Tela cheia mostrada quando um site é bloqueado. A mensagem vem do extra do intent
 * (sem extra ⇒ mensagem fixa); voltar leva o usuário à tela inicial.
 */
@AndroidEntryPoint
class SiteBlockActivity : HiltComponentActivity() {

    @Inject lateinit var wallpaperRepository: WallpaperRepository

    /**
     * Compose state, so content reading message.value recomposes when a new extra sets it.
     */
    internal val message: MutableState<String> = mutableStateOf(DEFAULT_MESSAGE)

    /**
     * finish runs even if startActivity throws; the failure is only logged, so the page always
     * closes.
     */
    private fun backToHome(activity: SiteBlockActivity) {
        try {
            activity.startActivity(Intent(activity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Throwable) {
            Log.w("Guardian.SiteBlock", LogFormat.format("back to Home failed"), e)
        }
        activity.finish()
    }

    fun returnHome() = backToHome(this)
    /**
     * goHome and returnHome are aliases for backToHome on this activity.
     */
    fun goHome() = returnHome()

    /** The stored settings, whose appearance themes the page. */
    val prefs get() = wallpaperRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without the extra keeps DEFAULT_MESSAGE.
        intent?.getStringExtra("br.com.example.kidsguardian.extra.SITE_BLOCK_MESSAGE")?.let { message.value = it }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back never simply pops this activity; it always goes through the same
            // home-and-finish path.
            override fun handleOnBackPressed() = backToHome(this@SiteBlockActivity)
        })
        setContent { ScreenContent(5, this) }
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // A new intent lacking the extra leaves the previous message in place rather than
        // resetting it to the default.
        newIntent.getStringExtra("br.com.example.kidsguardian.extra.SITE_BLOCK_MESSAGE")?.let { message.value = it }
    }

    private companion object {
        const val DEFAULT_MESSAGE = "Este site foi bloqueado pelos responsáveis"
    }
}
