package app.install

import android.content.Context
import android.telecom.TelecomManager

/** The device's default dialer. */
object DialerPackages {
    /** Package of the default dialer app, or null when there is none. */
    @JvmStatic
    fun dialerPackage(context: Context): String? =
        context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage
}
