package jalrezo

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens the Play Store listing page for [pkg] (`market://details?id=<pkg>` with the Play
 *  package forced) on the main thread. Best-effort: a failure to start it is logged, never thrown. */
internal class MarketPageOpener(private val host: InstallHelper, private val pkg: String) {

    /** @return whether the market activity was started. */
    suspend operator fun invoke(): Boolean {
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; setPackage keeps other market handlers from opening the link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity runs on the main thread, while the caller may suspend from any dispatcher.
        return withContext(Dispatchers.Main) { StartMarketActivity(host, intent, pkg)() }
    }
}
