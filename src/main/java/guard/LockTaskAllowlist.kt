package guard

import android.content.Context
import android.telecom.TelecomManager
import app.blocking3.DialerPackages

/** The packages the lock screen's lock task admits: this app and the phone apps its dialer button opens. */
object LockTaskAllowlist {
    @Suppress("UNCHECKED_CAST")
    fun packagesFor(context: Context): List<String> =
        (listOf(context.packageName) + listOfNotNull(context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage) +
            (DialerPackages.dialerPackages as Set<String>)).distinct()
}
