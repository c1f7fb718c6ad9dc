package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context
import android.view.WindowManager
import android.widget.LinearLayout
import app.guardian.policy.DpmGateway

/** Holds the full-screen block overlay that BlockingOverlayCoroutine shows or removes to match the block state. */
class OverlayController(@JvmField val context: Context, @JvmField val gateway: DpmGateway) {
    @JvmField val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /** The overlay on screen, or null when none is shown. */
    @JvmField var overlayView: LinearLayout? = null
}
