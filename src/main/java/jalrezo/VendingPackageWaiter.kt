package jalrezo

import app.install.DialerPackages
import kotlinx.coroutines.delay

/**
 * Polls every 500 ms until the Play Store is the foreground package.
 */
internal class VendingPackageWaiter(private val host : InstallHelper) {
    suspend operator fun invoke(): Boolean {
        // Never returns false: it returns only once the Play Store is in front, and otherwise ends
        // only when its coroutine is cancelled.
        while (DialerPackages.recentForegroundPackage(host.context) != "com.android.vending") delay(500L)
        return true
    }
}
